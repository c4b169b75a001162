/*
 * Empty response type for the log upload call; no fields of the reply body are read.
 */
package jp.daldalor.iqon.logs;

public class SendLogResponse {
}
