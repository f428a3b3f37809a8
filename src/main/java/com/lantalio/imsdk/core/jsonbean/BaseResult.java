/*
 * Base for parsed JSON results: parseFromObj keeps the given object in a package-visible field.
 */
package com.lantalio.imsdk.core.jsonbean;

import org.json.JSONObject;

public class BaseResult {
    JSONObject object;

    public void parseFromObj(JSONObject obj) {
        object = obj;
    }

    public interface BaseData {
    }
}
