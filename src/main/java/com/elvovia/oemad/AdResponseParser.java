/*
 * Declares parsing of JSON text into a full response, a single ad, or media settings.
 */
package com.elvovia.oemad;

import org.json.JSONException;

interface AdResponseParser {

  AdResponse parseAdResponse( String resp) throws JSONException;

  Ad parseAd(String u) throws JSONException;

  MediaConfig parseSettings(String settings) throws JSONException;

}
