/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.evritec.kuai;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evritec.kuai.permission.JPUSH_MESSAGE";
    }
}
