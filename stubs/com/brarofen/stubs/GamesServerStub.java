/*
 * STAND-IN: the games server that the SDK's core and CrashReporter post to. It is not the real
 * server: plain Java on the JDK's com.sun.net.httpserver, data in memory, answering only the calls
 * the SDK makes. Tests and the example reach it through the JVM's proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=port()), so the SDK's .example URLs stay as they are.
 *
 * Plain readings it makes: a new name signing in makes a player, the same name with another
 * password is refused, each sign-in issues a token; a player who signed in has played the game
 * and can be invited; an invite is accepted when the invited player next signs in, and the two
 * are then friends; WEEKLY means since this Monday; a message lives timeToLive seconds; a cloud
 * save over a newer server version than the one sent is a conflict unless forced.
 */
package com.brarofen.stubs;

import com.brarofen.mariosdk.plugin.api.util.Md5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GamesServerStub {

  private final HttpServer http;
  private final long appKey;
  private final String securityKey;
  /** Added to the clock, so a test can make old submissions or let messages expire. */
  public volatile long timeShift;
  public final List<String> crashReports = new ArrayList<>();

  private final Map<String, Player> byName = new LinkedHashMap<>();
  private final Map<Long, Player> byUid = new LinkedHashMap<>();
  private final Map<String, Long> tokens = new HashMap<>();
  private final List<String[]> achievementDefs = new ArrayList<>();
  private final Map<Long, List<double[]>> scores = new HashMap<>();
  private final List<Invite> invites = new ArrayList<>();
  private final Map<String, String> gifts = new HashMap<>();
  private final List<JSONObject> messages = new ArrayList<>();
  private final Map<String, JSONObject> saves = new HashMap<>();

  static class Player {
    long uid;
    String password;
    JSONObject json;
    JSONObject gameInfo;
    final Map<String, long[]> achievements = new HashMap<>();
  }

  static class Invite {
    long from;
    long to;
    String status = "INVITED";
  }

  static class Refused extends Exception {
    final int code;

    Refused(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  public GamesServerStub(long appKey, String securityKey) throws IOException {
    this.appKey = appKey;
    this.securityKey = securityKey;
    for (String line : Files.readAllLines(new File("stubs/achievements.csv").toPath())) {
      if (!line.startsWith("#")) {
        achievementDefs.add(line.split(","));
      }
    }
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
  }

  long now() {
    return System.currentTimeMillis() + timeShift;
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = new HashMap<>();
    for (String pair : read(exchange.getRequestBody()).split("&")) {
      String[] kv = pair.split("=", 2);
      if (kv.length == 2) {
        form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
      }
    }
    JSONObject answer = new JSONObject();
    try {
      try {
        answer.put("code", 0).put("data", dispatch(exchange.getRequestURI().getPath(), form));
      } catch (Refused refused) {
        answer.put("code", refused.code).put("message", refused.getMessage());
      }
    } catch (Exception e) {
      throw new IOException(e);
    }
    byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) != -1; ) {
      out.write(buffer, 0, n);
    }
    return out.toString("UTF-8");
  }

  private Object dispatch(String path, Map<String, String> form) throws Exception {
    JSONObject in = new JSONObject(form.getOrDefault("content", "{}"));
    if (path.equals("/api/account/login")) {
      return login(in);
    }
    if (!Md5.sign(form.getOrDefault("content", ""), securityKey).equals(form.get("sign"))) {
      throw new Refused(403, "bad sign");
    }
    if (path.equals("/pay/stat/collapse")) {
      crashReports.add(form.get("content"));
      return new JSONObject();
    }
    if (!String.valueOf(appKey).equals(form.get("appKey"))) {
      throw new Refused(403, "unknown app key");
    }
    Long uid = tokens.get(form.get("token"));
    Player me = uid == null ? null : byUid.get(uid);
    String call = path.replaceFirst("^/api/", "");
    if (call.equals("account/check")) {
      return new JSONObject().put("loginned", me != null);
    }
    if (call.equals("account/verify")) {
      Long owner = tokens.get(in.optString("token"));
      return new JSONObject().put("valid", owner != null && owner.toString().equals(in.optString("uid")));
    }
    if (me == null) {
      throw new Refused(401, "not signed in");
    }
    switch (call) {
      case "account/logout":
        tokens.remove(form.get("token"));
        return new JSONObject();
      case "account/nick":
        me.json.put("nick", in.getString("nick"));
        return new JSONObject();
      case "account/game-info":
        me.gameInfo = in;
        return new JSONObject();
      case "achievement/increase":
      case "achievement/reveal":
      case "achievement/unlock":
        return updateAchievement(me, call.substring(12), in.getString("id"), in.optLong("steps"));
      case "achievement/list":
        return achievements(player(in.optLong("uid")));
      case "leaderboard/submit":
        scores.computeIfAbsent(in.getLong("id"), k -> new ArrayList<>())
            .add(new double[] {me.uid, in.getDouble("score"), now()});
        return new JSONObject();
      case "leaderboard/list":
        return ranking(in);
      case "invite/send":
        return invite(me, player(in.optLong("id")));
      case "invite/available":
      case "invite/invitees":
      case "invite/inviters":
      case "friend/list":
        return players(call, in.optLong("uid"), in.optString("status"));
      case "gift/get":
        String giftKey = me.uid + "/" + in.getString("key");
        gifts.putIfAbsent(giftKey, "GIFT-" + in.getString("key") + "-" + (gifts.size() + 1));
        return new JSONObject().put("code", gifts.get(giftKey));
      case "message/send":
        return sendMessage(me, in);
      case "message/list":
        return messages(me, in);
      case "message/status":
        return setStatus(me, in.getJSONArray("statuses"));
      case "cloud/save":
        return save(me, in);
      case "cloud/load":
        JSONObject saved = saves.get(me.uid + "/" + in.getString("key"));
        if (saved == null) {
          throw new Refused(404, "nothing saved under " + in.getString("key"));
        }
        return saved;
      default:
        throw new Refused(404, "no such call: " + path);
    }
  }

  private Player player(long uid) throws Refused {
    Player player = byUid.get(uid);
    if (player == null) {
      throw new Refused(404, "unknown player " + uid);
    }
    return player;
  }

  private JSONObject login(JSONObject in) throws Exception {
    String name = in.optString("name");
    if (name.isEmpty()) {
      throw new Refused(400, "name is empty");
    }
    Player player = byName.get(name);
    if (player == null) {
      player = new Player();
      player.uid = 1001 + byName.size();
      player.password = in.optString("password");
      player.json = new JSONObject().put("uid", player.uid).put("nick", name)
          .put("avatar", "http://games.brarofen.example/avatars/" + player.uid + ".png");
      byName.put(name, player);
      byUid.put(player.uid, player);
    } else if (!player.password.equals(in.optString("password"))) {
      throw new Refused(403, "wrong password");
    }
    for (Invite invite : invites) {
      if (invite.to == player.uid) {
        invite.status = "ACCEPTED";
      }
    }
    String token = UUID.randomUUID().toString();
    tokens.put(token, player.uid);
    return new JSONObject(player.json.toString()).put("token", token);
  }

  // Achievements: state per player and id is {progress, revealed, firstTime, lastTime}.

  private String[] definition(String id) throws Refused {
    for (String[] def : achievementDefs) {
      if (def[0].equals(id)) {
        return def;
      }
    }
    throw new Refused(404, "unknown achievement " + id);
  }

  private JSONObject updateAchievement(Player me, String op, String id, long steps)
      throws Exception {
    String[] def = definition(id);
    long goal = Long.parseLong(def[5]);
    long[] state = me.achievements.computeIfAbsent(id, k -> new long[4]);
    boolean wasUnlocked = state[2] != 0;
    if (op.equals("increase")) {
      state[0] = Math.min(goal, state[0] + steps);
    } else if (op.equals("unlock")) {
      state[0] = goal;
    }
    state[1] = op.equals("reveal") ? 1 : state[1];
    boolean newlyUnlocked = !wasUnlocked && state[0] >= goal;
    if (state[0] >= goal && !op.equals("reveal")) {
      state[2] = wasUnlocked ? state[2] : now();
      state[3] = now();
    }
    return new JSONObject().put("newlyUnlocked", newlyUnlocked);
  }

  private JSONObject achievements(Player player) throws Exception {
    JSONArray list = new JSONArray();
    for (String[] def : achievementDefs) {
      long[] state = player.achievements.getOrDefault(def[0], new long[4]);
      String status = state[2] != 0 ? "UNLOCKED"
          : Boolean.parseBoolean(def[7]) && state[1] == 0 ? "HIDDEN" : "REVEALED";
      list.put(new JSONObject().put("id", def[0]).put("title", def[1]).put("description", def[2])
          .put("iconUrl", def[3]).put("type", def[4]).put("goal", Long.parseLong(def[5]))
          .put("points", Long.parseLong(def[6])).put("status", status).put("progress", state[0])
          .put("firstTime", state[2]).put("lastTime", state[3]));
    }
    return new JSONObject().put("list", list);
  }

  // Leaderboards

  private JSONObject ranking(JSONObject in) throws Exception {
    long id = in.getLong("id");
    long uid = in.optLong("uid");
    Calendar monday = Calendar.getInstance();
    monday.setTimeInMillis(now());
    monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    monday.set(Calendar.HOUR_OF_DAY, 0);
    monday.set(Calendar.MINUTE, 0);
    monday.set(Calendar.SECOND, 0);
    if (monday.getTimeInMillis() > now()) {
      monday.add(Calendar.DAY_OF_YEAR, -7);
    }
    List<Long> friends = friends(uid);
    friends.add(uid);
    Map<Long, Double> values = new HashMap<>();
    for (double[] score : scores.getOrDefault(id, new ArrayList<>())) {
      long player = (long) score[0];
      if (in.optString("span").equals("WEEKLY") && score[2] < monday.getTimeInMillis()
          || in.optString("playerType").equals("FRIENDS") && !friends.contains(player)) {
        continue;
      }
      Double value = values.get(player);
      values.put(player, value == null ? score[1] : in.optString("scoreType").equals("TOTAL_SCORE")
          ? value + score[1] : Math.max(value, score[1]));
    }
    List<Map.Entry<Long, Double>> ranked = new ArrayList<>(values.entrySet());
    ranked.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
    JSONArray rankings = new JSONArray();
    for (int i = 0; i < ranked.size(); i++) {
      rankings.put(new JSONObject().put("rank", i + 1).put("score", ranked.get(i).getValue())
          .put("player", byUid.get(ranked.get(i).getKey()).json));
    }
    return new JSONObject().put("id", id).put("size", ranked.size()).put("rankings", rankings);
  }

  // Invites and friends

  private List<Long> friends(long uid) {
    List<Long> friends = new ArrayList<>();
    for (Invite invite : invites) {
      if (invite.status.equals("ACCEPTED") && (invite.from == uid || invite.to == uid)) {
        friends.add(invite.from == uid ? invite.to : invite.from);
      }
    }
    return friends;
  }

  private JSONObject invite(Player me, Player invitee) {
    for (Invite invite : invites) {
      if (invite.from == me.uid && invite.to == invitee.uid) {
        return new JSONObject();
      }
    }
    Invite invite = new Invite();
    invite.from = me.uid;
    invite.to = invitee.uid;
    invites.add(invite);
    return new JSONObject();
  }

  private JSONObject players(String call, long uid, String status) throws Exception {
    List<Long> uids = new ArrayList<>();
    if (call.equals("friend/list")) {
      uids = friends(uid);
    } else if (call.equals("invite/available")) {
      uids.addAll(byUid.keySet());
      uids.remove(uid);
      uids.removeAll(friends(uid));
      for (Invite invite : invites) {
        if (invite.from == uid) {
          uids.remove(invite.to);
        }
      }
    } else {
      for (Invite invite : invites) {
        if (call.equals("invite/invitees") && invite.from == uid && invite.status.equals(status)) {
          uids.add(invite.to);
        } else if (call.equals("invite/inviters") && invite.to == uid) {
          uids.add(invite.from);
        }
      }
    }
    JSONArray list = new JSONArray();
    for (long each : uids) {
      list.put(byUid.get(each).json);
    }
    return new JSONObject().put("list", list);
  }

  // Messages

  private JSONObject sendMessage(Player me, JSONObject in) throws Exception {
    Player to = player(in.optLong("destinationId"));
    messages.add(new JSONObject().put("mid", messages.size() + 1).put("content", in.getString("content"))
        .put("sourceIdType", "UID").put("sourceId", String.valueOf(me.uid))
        .put("destinationIdType", "UID").put("destinationId", String.valueOf(to.uid))
        .put("createTime", String.valueOf(now()))
        .put("expireTime", String.valueOf(now() + in.getLong("timeToLive") * 1000))
        .put("status", "UNREAD"));
    return new JSONObject();
  }

  private JSONObject messages(Player me, JSONObject in) throws Exception {
    JSONArray list = new JSONArray();
    for (JSONObject message : messages) {
      if (message.getString("destinationId").equals(String.valueOf(me.uid))
          && Long.parseLong(message.getString("expireTime")) > now()
          && Long.parseLong(message.getString("createTime")) >= in.optLong("startTime")
          && message.getString("status").equals(in.optString("status"))) {
        list.put(message);
      }
    }
    return new JSONObject().put("size", list.length()).put("messages", list);
  }

  private JSONObject setStatus(Player me, JSONArray statuses) throws Exception {
    for (int i = 0; i < statuses.length(); i++) {
      JSONObject status = statuses.getJSONObject(i);
      long mid = status.getLong("mid");
      if (mid < 1 || mid > messages.size() || !messages.get((int) mid - 1)
          .getString("destinationId").equals(String.valueOf(me.uid))) {
        throw new Refused(404, "no message " + mid);
      }
      messages.get((int) mid - 1).put("status", status.getString("status"));
    }
    return new JSONObject();
  }

  // Cloud saves

  private JSONObject save(Player me, JSONObject in) throws Exception {
    String key = me.uid + "/" + in.getString("key");
    JSONObject saved = saves.get(key);
    long version = saved == null ? 0 : saved.getLong("version");
    if (version > in.optLong("version") && !in.optBoolean("force")) {
      return new JSONObject().put("conflict", true).put("serverData", saved.getString("data"));
    }
    saves.put(key, new JSONObject().put("data", in.getString("data")).put("version", version + 1)
        .put("memo", in.optString("memo")));
    return new JSONObject().put("version", version + 1);
  }

  /** What the game last posted of the player's role. */
  public synchronized JSONObject gameInfo(long uid) {
    return byUid.get(uid).gameInfo;
  }

  /** Another device of the player's saves over the slot, as a test's own call. */
  public synchronized void saveFromAnotherDevice(long uid, String key, String base64Data)
      throws Exception {
    JSONObject saved = saves.get(uid + "/" + key);
    long version = saved == null ? 0 : saved.getLong("version");
    saves.put(uid + "/" + key, new JSONObject().put("data", base64Data).put("version", version + 1));
  }
}
