/*
 * Converts JSON to and from model objects with a new Gson per call; a failed parse prints its
 * trace and returns null, typed Object for callers to cast.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.util;

import com.google.gson.Gson;

public class GsonUtil {

    public static <T> Object convertJsonToModel(String json, Class<T> modelClass) {

        try {
            return new Gson().fromJson(json, modelClass);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String convertModelToJson(Object object) {

        return new Gson().toJson(object);
    }

}
