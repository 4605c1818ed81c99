/*
 * Wraps JSON objects from the server in the SDK's model interfaces, so callers read players,
 * achievements, rankings, messages, billing answers and save conflicts without touching JSON. Five
 * of the wrappers keep their JSONObject and read a field on each getter call with org.json's opt
 * methods. A missing key therefore gives an empty string or 0 rather than an exception.
 * MessageListModel instead copies its messages into MessageModel beans once, in its constructor,
 * and Conflict decodes the server's Base64 copy when it is built. RankingModel and
 * RankingListModel build new wrapper objects on every call.
 */
package com.brarofen.mariosdk.plugin.api.core;

import android.util.Base64;

import com.brarofen.mariosdk.plugin.api.CallbackAdapter;
import com.brarofen.mariosdk.plugin.api.model.model.AccountType;
import com.brarofen.mariosdk.plugin.api.model.model.Achievement;
import com.brarofen.mariosdk.plugin.api.model.model.AchievementStatus;
import com.brarofen.mariosdk.plugin.api.model.model.AchievementType;
import com.brarofen.mariosdk.plugin.api.model.model.Invitee;
import com.brarofen.mariosdk.plugin.api.model.model.InviteeHistory;
import com.brarofen.mariosdk.plugin.api.model.model.InviterHistory;
import com.brarofen.mariosdk.plugin.api.model.model.MessageList;
import com.brarofen.mariosdk.plugin.api.model.model.MessageModel;
import com.brarofen.mariosdk.plugin.api.model.model.MessageStatus;
import com.brarofen.mariosdk.plugin.api.model.model.PayResult;
import com.brarofen.mariosdk.plugin.api.model.model.PlayerMiniPofileModel;
import com.brarofen.mariosdk.plugin.api.model.model.Ranking;
import com.brarofen.mariosdk.plugin.api.model.model.RankingList;
import com.brarofen.mariosdk.plugin.api.model.model.WandouPlayer;
import com.brarofen.mariosdk.plugin.api.model.model.result.ConflictResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The model types' implementations, read from the server's JSON.
 */
class Models {

  /**
   * A player as the server sends one: uid, nick, avatar, and the remark where there is one.
   */
  static class Player implements WandouPlayer, Invitee, InviteeHistory, InviterHistory,
      PlayerMiniPofileModel {

    /**
     * Stored as given, not copied, so later changes to this object show in every getter.
     */
    final JSONObject json;

    Player(JSONObject json) {
      this.json = json;
    }

    public String getId() {
      return json.optString("uid");
    }

    public String getNick() {
      return json.optString("nick");
    }

    public String getWdjNick() {
      return getNick();
    }

    public String getAvatar() {
      return json.optString("avatar");
    }

    /**
     * Falls back to the nick when the JSON has no remark key, so {"nick":"ann"} gives "ann"
     * instead of an empty string.
     */
    public String getRemark() {
      return json.optString("remark", getNick());
    }

    /**
     * Fixed to UID rather than read from the JSON, since these players are keyed by uid.
     */
    public AccountType getIdtype() {
      return AccountType.UID;
    }

    @Override
    public String toString() {
      // Prints as nick and id, e.g. ann (7).
      return getNick() + " (" + getId() + ")";
    }
  }

  static class AchievementModel implements Achievement {

    final JSONObject json;

    AchievementModel(JSONObject json) {
      this.json = json;
    }

    public String getAchievementId() {
      return json.optString("id");
    }

    public String getTitle() {
      return json.optString("title");
    }

    public String getDescription() {
      return json.optString("description");
    }

    public String getIconUrl() {
      return json.optString("iconUrl");
    }

    /**
     * valueOf needs an exact constant name such as INCREMENTAL; a missing type reads as an empty
     * string, which valueOf rejects with IllegalArgumentException.
     */
    public AchievementType getAchievementType() {
      return AchievementType.valueOf(json.optString("type"));
    }

    /**
     * Same rule as the type: the status text must be HIDDEN, REVEALED or UNLOCKED exactly.
     */
    public AchievementStatus getStatus() {
      return AchievementStatus.valueOf(json.optString("status"));
    }

    /**
     * Progress and goal each default to 0 when absent, so an achievement without them prints as
     * 0/0.
     */
    public long getCurrentProgressValue() {
      return json.optLong("progress");
    }

    public long getProgressGoalValue() {
      return json.optLong("goal");
    }

    public long getPoints() {
      return json.optLong("points");
    }

    public long getFirstTime() {
      return json.optLong("firstTime");
    }

    public long getLastTime() {
      return json.optLong("lastTime");
    }

    @Override
    public String toString() {
      // Calls getStatus, so it throws on a bad status just as getStatus does; e.g. First Win
      // UNLOCKED 1/1.
      return getTitle() + " " + getStatus() + " " + getCurrentProgressValue() + "/"
          + getProgressGoalValue();
    }
  }

  static class RankingModel implements Ranking {

    final JSONObject json;

    RankingModel(JSONObject json) {
      this.json = json;
    }

    public long getRank() {
      return json.optLong("rank");
    }

    public double getScore() {
      // optDouble gives NaN, not 0, when the score key is missing.
      return json.optDouble("score");
    }

    public WandouPlayer getPlayer() {
      // Wraps the nested player object in a new Player on each call.
      return new Player(json.optJSONObject("player"));
    }

    @Override
    public String toString() {
      // e.g. #3 ann (7) 1200.0, since the score is a double.
      return "#" + getRank() + " " + getPlayer() + " " + getScore();
    }
  }

  static class RankingListModel implements RankingList {

    final JSONObject json;

    RankingListModel(JSONObject json) {
      this.json = json;
    }

    public long getRankingListId() {
      return json.optLong("id");
    }

    public long getWholeListSize() {
      // Read from its own key, separately from the rankings array that this object carries.
      return json.optLong("size");
    }

    /**
     * Builds a fresh ArrayList on each call, one RankingModel per array element in array order, so
     * the caller may change it freely.
     */
    public List<Ranking> getRankingList() {
      List<Ranking> rankings = new ArrayList<Ranking>();
      JSONArray array = json.optJSONArray("rankings");
      for (int i = 0; i < array.length(); i++) {
        rankings.add(new RankingModel(array.optJSONObject(i)));
      }
      return rankings;
    }
  }

  static class MessageListModel implements MessageList {

    /**
     * Boxed, though optLong always supplies a value: 0 when size is absent.
     */
    private final Long size;
    private final List<MessageModel> messages = new ArrayList<MessageModel>();

    /**
     * Copies every message into a MessageModel bean here, so later reads do no JSON work. Each
     * status must be exactly UNREAD or READ, or valueOf throws and the whole list fails to build.
     */
    MessageListModel(JSONObject json) {
      size = json.optLong("size");
      JSONArray array = json.optJSONArray("messages");
      for (int i = 0; i < array.length(); i++) {
        JSONObject item = array.optJSONObject(i);
        MessageModel message = new MessageModel();
        message.setMid(item.optLong("mid"));
        message.setMessageContent(item.optString("content"));
        message.setSourceIdType(item.optString("sourceIdType"));
        message.setSourceId(item.optString("sourceId"));
        message.setDestinationIdType(item.optString("destinationIdType"));
        message.setDestinationId(item.optString("destinationId"));
        message.setCreateTime(item.optString("createTime"));
        message.setExpireTime(item.optString("expireTime"));
        message.setUserStatus(MessageStatus.valueOf(item.optString("status")));
        messages.add(message);
      }
    }

    public Long getWholeListSize() {
      return size;
    }

    public List<MessageModel> getMessages() {
      // Returns the internal list itself, so a caller's changes show in later calls.
      return messages;
    }
  }

  /**
   * A billing answer: the envelope's fields and the order its data holds.
   */
  static class PayResultModel implements PayResult {

    /**
     * The billing envelope: its type, status, message and raw data strings.
     */
    final CallbackAdapter adapter;
    /**
     * The order object from the envelope's data, read field by field by the order getters.
     */
    final JSONObject order;

    PayResultModel(CallbackAdapter adapter, JSONObject order) {
      this.adapter = adapter;
      this.order = order;
    }

    public String getType() {
      return adapter.type;
    }

    public String getStatus() {
      return adapter.status;
    }

    public String getMessage() {
      return adapter.message;
    }

    public String getData() {
      return adapter.data;
    }

    public Boolean getSuccess() {
      // True only when the envelope's status equals GameApiImpl.SUCCESS; a null status gives false
      // rather than throwing.
      return GameApiImpl.SUCCESS.equals(adapter.status);
    }

    public Long getUid() {
      return order.optLong("uid");
    }

    public String getNick() {
      return order.optString("nick");
    }

    public String getToken() {
      return order.optString("token");
    }

    public String getOrderId() {
      return order.optString("orderId");
    }

    public String getOrderName() {
      return order.optString("orderName");
    }

    public String getOrderDesc() {
      return order.optString("orderDesc");
    }

    public Long getMoney() {
      // Read as a whole number; a missing or non-numeric value gives 0.
      return order.optLong("money");
    }

    public String getOutTradeNo() {
      return order.optString("outTradeNo");
    }

    public Boolean getIsMobilePay() {
      return order.optBoolean("isMobilePay");
    }

    @Override
    public String toString() {
      // Prints only the envelope, not the order.
      return adapter.type + " " + adapter.status + " " + adapter.message + " " + adapter.data;
    }
  }

  /**
   * A cloud-save conflict: the slot, the bytes kept on the device and the server's copy.
   */
  static class Conflict implements ConflictResult {

    final String slotId;
    final byte[] localData;
    final byte[] serverData;

    Conflict(String slotId, byte[] localData, String serverData) {
      this.slotId = slotId;
      this.localData = localData;
      // The server's copy arrives as Base64 text and is decoded once here. Malformed input makes
      // decode throw IllegalArgumentException, so no Conflict is built.
      this.serverData = Base64.decode(serverData, Base64.NO_WRAP);
    }

    public String getSlotId() {
      return slotId;
    }

    public byte[] getLocalData() {
      // Returns the arrays as held, so callers share them with this object.
      return localData;
    }

    public byte[] getServerData() {
      return serverData;
    }
  }
}
