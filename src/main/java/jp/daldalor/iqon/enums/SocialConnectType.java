/*
 * Four plain constants naming social services for connection, with no data attached.
 */
package jp.daldalor.iqon.enums;

public enum SocialConnectType {
    TWITTER, LINE, FACEBOOK, GOOGLE
}
