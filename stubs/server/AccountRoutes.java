/* Part of the server replacement (see KuaiServer): the account paths: login, register, SMS codes, member info, name, password, phone, feedback. */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;

import com.tomato.common.DES;

class AccountRoutes {
	/** SMS code types: register, find password, old phone, new phone */
	static final String REGISTER = "100", FIND = "102", OLD_PHONE = "103", NEW_PHONE = "104";
	/** the key RegisterActivity decrypts the appreg token with */
	static final String REGISTER_KEY = "YOUR_DES_KEY";
	private final SecureRandom random = new SecureRandom();

	void register(final KuaiServer server) {
		// api.app (103, 104), api.shop (102), p.carpool-service (100): phone, codetype
		server.route("/sendsms", request -> {
			String phone = request.get("phone").trim(), type = request.get("codetype");
			boolean known = user(server, phone) != null;
			if (phone.isEmpty()) {
				return KuaiServer.fail(1, "手机号不能为空");
			} else if (known && (type.equals(REGISTER) || type.equals(NEW_PHONE))) {
				return KuaiServer.fail(1, "该手机号已注册");
			} else if (!known && (type.equals(FIND) || type.equals(OLD_PHONE))) {
				return KuaiServer.fail(1, "该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			server.smsCodes.put(phone + "/" + type, code);
			// This stub sends no text message and only prints the code to standard output, whereas
			// the real /sendsms delivers the code to the phone by SMS.
			System.out.println("SMS to " + phone + " (type " + type + "): " + code);
			return KuaiServer.ok(null);
		});
		// phone, codetype, code checks a code; FindNewPassword's phone and pwd then set the password
		server.route("/api_checkcode", request -> {
			String phone = request.get("phone").trim(), type = request.get("codetype");
			JSONObject checked = checked(server);
			if (request.params.containsKey("pwd")) {
				JSONObject user = user(server, phone);
				if (!phone.equals(checked.optString(FIND)) || user == null) {
					return KuaiServer.fail(1, "请先验证手机号");
				} else if (request.get("pwd").trim().isEmpty()) {
					return KuaiServer.fail(1, "密码不能为空");
				}
				checked.remove(FIND);
				user.put("password", request.get("pwd"));
				return KuaiServer.ok(null);
			}
			String code = server.smsCodes.get(phone + "/" + type);
			if (code == null || !code.equals(request.get("code").trim())) {
				return KuaiServer.fail(1, "验证码错误");
			}
			if (type.equals(NEW_PHONE)) {
				JSONObject user = user(server, checked.optString(OLD_PHONE));
				if (user == null) {
					return KuaiServer.fail(1, "请先验证原手机号");
				}
				checked.remove(OLD_PHONE);
				user.put("phone", phone);
			} else {
				checked.put(type, phone);
			}
			server.smsCodes.remove(phone + "/" + type);
			return KuaiServer.ok(null);
		});
		server.route("/pt_login", request -> {
			JSONObject user = user(server, request.get("user_phone").trim());
			if (user == null) {
				return KuaiServer.fail(1, "该手机号未注册");
			} else if (!user.optString("password").equals(request.get("password"))) {
				return KuaiServer.fail(1, "密码错误");
			}
			return KuaiServer.ok(new JSONObject().put("idtoken", token(user, KuaiServer.TOKEN_KEY)));
		});
		server.route("/appreg", request -> {
			String phone = request.get("phone").trim(), pwd = request.get("pwd");
			String code = server.smsCodes.get(phone + "/" + REGISTER);
			if (phone.isEmpty() || pwd.trim().isEmpty()) {
				return KuaiServer.fail(1, "手机号和密码不能为空");
			} else if (user(server, phone) != null) {
				return KuaiServer.fail(1, "该手机号已注册");
			} else if (code == null || !code.equals(request.get("code").trim())) {
				return KuaiServer.fail(1, "验证码错误");
			}
			server.smsCodes.remove(phone + "/" + REGISTER);
			JSONArray users = server.data.getJSONArray("users");
			JSONObject user = new JSONObject().put("id", KuaiServer.nextId(users, "id", 0)).put("phone", phone)
					.put("password", pwd).put("username", JSONObject.NULL).put("gender", JSONObject.NULL)
					.put("level", "1").put("levelText", "普通会员").put("money", "100").put("total_point", "0")
					.put("qu", request.get("qu"));
			users.put(user);
			return KuaiServer.ok(new JSONObject().put("idtoken", token(user, REGISTER_KEY)).put("userPhone", phone));
		});
		// api.shop (FindActivity) and p.errand-service (MainActivity): idtoken
		server.route("/getmemberinfo", request -> {
			JSONObject user = server.user(request);
			if (user == null) {
				return KuaiServer.token(request).isEmpty() ? KuaiServer.fail(1, "请先登录") : KuaiServer.elsewhere();
			}
			JSONObject info = new JSONObject();
			for (String field : new String[] { "username", "gender", "level", "levelText", "money", "total_point" }) {
				info.put(field, user.opt(field));
			}
			return KuaiServer.ok(info);
		});
		server.route("/updatename", request -> {
			JSONObject user = server.user(request);
			if (user == null) {
				return KuaiServer.elsewhere();
			} else if (request.get("name").trim().isEmpty()) {
				return KuaiServer.fail(1, "昵称不能为空");
			}
			user.put("username", request.get("name"));
			return KuaiServer.ok(null);
		});
		server.route("/updatePwd", request -> {
			JSONObject user = server.user(request);
			if (user == null) {
				return KuaiServer.elsewhere();
			} else if (!user.optString("password").equals(request.get("pwd"))) {
				return KuaiServer.fail(1, "当前密码错误");
			} else if (request.get("newpwd").trim().isEmpty()) {
				return KuaiServer.fail(1, "新密码不能为空");
			}
			user.put("password", request.get("newpwd"));
			return KuaiServer.ok(null);
		});
		server.route("/port/userPort/Cooperation.php", request -> {
			if (request.get("detail").trim().isEmpty() || request.get("phone").trim().isEmpty()) {
				return KuaiServer.fail(1, "请填写意见和电话号码");
			}
			if (!server.data.has("feedback")) {
				server.data.put("feedback", new JSONArray());
			}
			server.data.getJSONArray("feedback").put(new JSONObject().put("detail", request.get("detail"))
					.put("phone", request.get("phone")));
			return KuaiServer.ok(null);
		});
		server.route("/agreement.php", request -> KuaiServer.page("快跑腿用户协议",
				"<p>使用快跑腿即表示您同意：如实填写手机号与订单信息；跑腿费用按页面所示标准收取；平台保护您的个人信息，不向第三方提供。</p>"));
		server.route("/integral_rule.php", request -> KuaiServer.page("积分规则",
				"<p>每完成一单获得积分，积分累计到下一等级所需经验即可升级；等级越高，享受的优惠越多。</p>"));
	}

	/** a new secret for the user (an older token is then refused), and the token "id|secret" encrypted with the key */
	private String token(JSONObject user, String key) throws Exception {
		user.put("secret", Integer.toString(random.nextInt(Integer.MAX_VALUE), 36));
		return new DES(key).encrypt(user.getString("id") + "|" + user.getString("secret"));
	}

	private static JSONObject user(KuaiServer server, String phone) throws Exception {
		return phone.isEmpty() ? null : KuaiServer.find(server.data.getJSONArray("users"), "phone", phone);
	}

	/** the phones whose code was checked, by code type, until the step that needs them */
	private static JSONObject checked(KuaiServer server) throws Exception {
		if (!server.data.has("checked")) {
			server.data.put("checked", new JSONObject());
		}
		return server.data.getJSONObject("checked");
	}


}
