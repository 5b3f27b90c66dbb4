package com._65.sdk.utils;

import com._65.sdk.SDKParams;

import java.util.HashMap;
import java.util.Map;

public class ParamsUtil {
    /** The login request to the 65 server: the channel's login data and the game's ids. */
    public static Map<String, String> loginMap(String data, SDKParams params) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("data", data);
        map.put("appid", params.getString("AppID"));
        map.put("gid", params.getString("GameID"));
        map.put("ctype", params.getString("ctype"));
        map.put("package_link_id", params.getString("package_link_id"));
        return map;
    }
}
