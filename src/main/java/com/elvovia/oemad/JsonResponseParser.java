/*
 * Turns the JSON text returned by the ad server into the SDK's model objects: a full ad response,
 * a single ad, or the media settings block. Each public entry point builds a JSONObject and hands
 * it to a static helper, which walks the tree top-down and fills a new model object. Nested
 * objects and arrays go to smaller helpers, and most of them check the value's JSON type before
 * casting. No state is shared between calls. Every failure reaches callers as a JSONException: a
 * missing required key, a wrong JSON type, an unsupported size, or an enum code the model's
 * fromCode methods reject.
 */
package com.elvovia.oemad;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state; every helper is static and builds fresh objects, so one instance
 * can serve any number of parses.
 */
class JsonResponseParser implements AdResponseParser {
    /**
     * Class.toString yields the word "class" followed by the fully qualified name, so the tag
     * reads "class com.elvovia.oemad.JsonResponseParser" rather than the simple name.
     */
    private static final String LOG_TAG = JsonResponseParser.class.toString();

    /**
     * Guards every cast to JSONObject after a plain get. Both a Java null and JSONObject.NULL fail
     * the instanceof test, so an explicit JSON null is reported as "JSONObject expected" rather
     * than as a ClassCastException.
     */
    private static void checkJsonObject(final Object obj) throws JSONException {
        if (!(obj instanceof JSONObject)) {
            throw new JSONException("JSONObject expected");
        }
    }

    /**
     * Array counterpart of checkJsonObject. Strings, numbers, objects and JSON null all fail with
     * "JSONArray expected" before any cast is attempted.
     */
    private static void checkJsonArray(final Object obj) throws JSONException {
        if (!(obj instanceof JSONArray)) {
            throw new JSONException("JSONArray expected");
        }
    }

    // ResponseParser implementations

    @Override
    public final AdResponse parseAdResponse(final String json)
            throws JSONException {
        // A JSONException from malformed text is thrown by the JSONObject constructor and
        // propagates unchanged. Only enum-code failures need wrapping here.
        try {
            return parseResponseObject(new JSONObject(json));
        } catch (final Ad.UnknownEnumValueException e) {
            // The wrapped exception's full stack trace becomes the message, so the rejected enum
            // code and where it was read stay visible even though callers only catch
            // JSONException.
            throw new JSONException(Log.getStackTraceString(e));
        }
    }

    /**
     * Parses one ad object on its own, with the same rules as each element of a response's ads
     * array, and wraps enum failures the same way.
     */
    @Override
    public final Ad parseAd(final String json)
            throws JSONException {
        try {
            return parseAdItem(new JSONObject(json));
        } catch (final Ad.UnknownEnumValueException e) {
            throw new JSONException(Log.getStackTraceString(e));
        }
    }

    /**
     * Parses a bare settings object. It uses the same routine that reads the mcfg entry of a full
     * response, so both carry one format.
     */
    @Override
    public final MediaConfig parseSettings(final String json)
            throws JSONException {
        try {
            return parseConfigObject(new JSONObject(json));
        } catch (final Ad.UnknownEnumValueException e) {
            throw new JSONException(Log.getStackTraceString(e));
        }
    }

    // JsonResponseParser implementation

    private static AdResponse parseResponseObject(final JSONObject jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        // The response is filled step by step. If any step throws, the partly built object is
        // dropped and only the exception reaches the caller.
        final AdResponse o = new AdResponse();

        try {
            // ads is required and must be an array. An empty array is accepted and yields an empty
            // list.
            final Object adsItem = jsonObject.get("ads");
            checkJsonArray(adsItem);
            List<Ad> ads = new ArrayList<>();
            final JSONArray adsArray = (JSONArray)adsItem;
            for (int i = 0; i < adsArray.length(); i++) {
                final Object item = adsArray.get(i);
                // Each element must itself be a JSON object. One malformed ad fails the whole
                // response instead of being skipped.
                ads.add(parseAdItem(item));
            }
            o.ads = ads;

            // ss is the only optional top-level key. When it is absent, scoresByKey keeps whatever
            // default AdResponse gives it.
            if (jsonObject.has("ss")) {
                final Object ssItem = jsonObject.get("ss");
                o.scoresByKey = parseSegmentMap(ssItem);
            }
            // mcfg and cc are required: get throws a JSONException when either key is missing.
            final Object mcfgItem = jsonObject.get("mcfg");
            o.settings = parseConfigObject(mcfgItem);

            final Object ccItem = jsonObject.get("cc");
            o.extras = parseNetworkList(ccItem);
        } catch (final NullPointerException e) {
            throw new JSONException(e.getMessage());
        }
        return o;
    }

    private static Ad parseAdItem(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject ad = (JSONObject)jsonObject;
        final Ad o = new Ad();

        // Keeps a re-serialized copy of the whole ad object next to the parsed fields. It comes
        // from toString on the parsed tree, not from the caller's original text.
        o.jsonString = ad.toString();
        o.ots = ad.getString("ots");
        o.timestampMs = ad.getLong("ts");
        // The three required integers cm, cmv and cr form the ad's identifier, in that order.
        // Other blocks build the same triple from keys a, av and c instead.
        o.ccId = new CcId(
            ad.getInt("cm"),
            ad.getInt("cmv"),
            ad.getInt("cr")
        );
        // Codes that fromValue rejects surface as Ad.UnknownEnumValueException, which the public
        // entry points wrap as a JSONException.
        o.frequencyCapType = AdTrigger.fromValue(ad.getInt("fqt"));
        o.campaignEndTimestampMs = ad.getLong("cmt");
        // sr is optional and read as a double, so an integer such as 2 is accepted and stored as
        // 2.0.
        if (ad.has("sr")) {
            o.screenRatio = ad.getDouble("sr");
        }
        // Explicit pixel dimensions take precedence. If only one of w and h is present, this
        // branch is skipped and the as code becomes mandatory.
        if (ad.has("w") && ad.has("h")) {
            o.movieSize = new AdSize(ad.getInt("w"), ad.getInt("h"));
        } else {
            // as maps a numeric code to a fixed size. For example, 1 gives W320_H180 and 7 gives
            // W250_H300. Only codes 1 to 8 are accepted, so a 9 fails with "Unsupported size: 9".
            final int size = ad.getInt("as");
            switch (size) {
                case 1:
                    o.movieSize = AdSize.fromSizeType(
                            AdSize.SizeType.W320_H180);
                    break;
                case 5:
                    o.movieSize = AdSize.fromSizeType(
                            AdSize.SizeType.W180_H320);
                    break;
                case 3:
                    o.movieSize = AdSize.fromSizeType(
                            AdSize.SizeType.W300_H250);
                    break;
                case 7:
                    o.movieSize = AdSize.fromSizeType(
                            AdSize.SizeType.W250_H300);
                    break;
                case 8:
                    o.movieSize = AdSize.fromSizeType(
                            AdSize.SizeType.W500_H600);
                    break;
                case 4:
                    o.movieSize = AdSize.fromSizeType(
                            AdSize.SizeType.W600_H500);
                    break;
                case 2:
                    o.movieSize = AdSize.fromSizeType(
                            AdSize.SizeType.W640_H360);
                    break;
                case 6:
                    o.movieSize = AdSize.fromSizeType(
                            AdSize.SizeType.W360_H640);
                    break;
                default:
                    throw new JSONException("Unsupported size: " + size);
            }
        }
        if (ad.has("p")) {
            o.adParameter = ad.getString("p");
        }
        // The movie URL m and the priority mms are required for every ad. The movie is always
        // wrapped as a non-shared resource.
        o.movie = new Ad.NonSharedResource(ad.getString("m"));
        o.priority = ad.getInt("mms");

        // The preview image pi and the post-view image i are optional, and each becomes a
        // non-shared resource only when present.
        if (ad.has("pi")) {
            o.previewImage = new Ad.NonSharedResource(ad.getString("pi"));
        }
        if (ad.has("i")) {
            o.postviewImage = new Ad.NonSharedResource(ad.getString("i"));
        }
        if (ad.has("rt")) {
            o.sdkRedirectType = Ad.SdkRedirectType.fromCode(ad.getInt("rt"));
        }
        if (ad.has("au")) {
            o.appUrl = ad.getString("au");
        }

        // Slot id lists must be arrays of strings when present. An empty array gives an empty
        // list, which is distinct from the key being absent and the field staying unset.
        if (ad.has("blcksi")) {
            o.blackListedSlotIds = parseStringList(ad.get("blcksi"));
        }
        if (ad.has("whitesi")) {
            o.whiteListedSlotIds = parseStringList(ad.get("whitesi"));
        }

        if (ad.has("an")) {
            o.advertiserName = ad.getString("an");
        }
        if (ad.has("bt")) {
            o.additionalText = ad.getString("bt");
        }

        // r is stored as whatever raw JSON value it holds (object, array, string or number) with
        // no type check or conversion.
        if (ad.has("r")) {
            o.restriction = ad.get("r");
        }

        // v is optional, but when present it must be an object. Its click-through URL, beacon list
        // and payment block are each optional inside it.
        if (ad.has("v")) {
            final Object objV = ad.get("v");
            checkJsonObject(objV);
            final JSONObject v = (JSONObject) objV;
            final Ad.Vast vast = new Ad.Vast();

            if (v.has("ct")) {
                vast.clickThrough = v.getString("ct");
            }
            if (v.has("bs")) {
                vast.extraTrackingBeacons = parseEventList(
                        v.get("bs"));
            }
            // Inside the payment block, ev and d are required once p is present, while the time t
            // is optional.
            if (v.has("p")) {
                final Object pObj = v.get("p");
                checkJsonObject(pObj);
                final JSONObject p = (JSONObject)pObj;

                final Ad.Vast.PaymentInfo paymentInfo = new Ad.Vast.PaymentInfo();
                paymentInfo.paymentBeaconType = Ad.Vast.PaymentBeaconType.fromCode(
                        p.getInt("ev"));
                paymentInfo.paymentPayload = p.getString("d");
                if (p.has("t")) {
                    paymentInfo.timeInMs = p.getInt("t");
                }

                vast.paymentInfo = paymentInfo;
            }
            o.vast = vast;
        }
        // Ad-level tracking beacons go through the same list parser as the VAST bs beacons, so
        // both arrays share one element format.
        if (ad.has("tr")) {
            o.extraTrackingBeacons = parseEventList(ad.get("tr"));
        }

        // config object

        final Object objCfg = ad.get("cfg");
        // cfg is mandatory and must be an object, unlike most keys before it. Every sub-block read
        // from it below is optional, and a sub-block that is absent leaves its Config field
        // untouched.
        checkJsonObject(objCfg);
        final JSONObject jsonConfig = (JSONObject) objCfg;
        final Ad.Config config = new Ad.Config();
        if (jsonConfig.has("mid")) {
            final Object objMid = jsonConfig.get("mid");
            checkJsonObject(objMid);
            final JSONObject jsonMid = (JSONObject) objMid;
            final Ad.Config.MidMovieConfig midMovieConfig = new Ad.Config.MidMovieConfig();
            // Both corner positions are optional integer codes checked by CornerPosition.fromCode.
            if (jsonMid.has("i")) {
                midMovieConfig.infoIconPosition = Ad.Config.CornerPosition.fromCode(jsonMid.getInt("i"));
            }
            if (jsonMid.has("c")) {
                midMovieConfig.countDownPosition = Ad.Config.CornerPosition.fromCode(jsonMid.getInt("c"));
            }
            config.midMovieConfig = midMovieConfig;
        }
        if (jsonConfig.has("post")) {
            final Object objPost = jsonConfig.get("post");
            checkJsonObject(objPost);
            final JSONObject jsonPost = (JSONObject) objPost;
            final Ad.Config.PostMovieConfig postMovieConfig = new Ad.Config.PostMovieConfig();
            // optInt yields 0 when e or t is missing or not numeric, so code 0 is what fromCode
            // receives in those cases.
            postMovieConfig.postMovieEventType = Ad.Config.PostMovieEventType.fromCode(jsonPost.optInt("e", 0));
            postMovieConfig.postMovieLayoutType = Ad.Config.PostMovieLayoutType.fromCode(jsonPost.optInt("t", 0));
            // In an OS prompt block, title t and description d are required, and the back b and
            // install i button labels are optional.
            if (jsonPost.has("o")) {
                final Object objOs = jsonPost.get("o");
                checkJsonObject(objOs);
                final JSONObject jsonOs = (JSONObject) objOs;
                final Ad.Config.OsPrompt osPrompt = new Ad.Config.OsPrompt();
                osPrompt.titleText = jsonOs.getString("t");
                osPrompt.descriptionText = jsonOs.getString("d");
                if (jsonOs.has("b")) {
                    osPrompt.backButtonText = jsonOs.getString("b");
                }
                if (jsonOs.has("i")) {
                    osPrompt.installButtonText = jsonOs.getString("i");
                }
                postMovieConfig.osPrompt = osPrompt;
            }
            if (jsonPost.has("h")) {
                postMovieConfig.htmlPrompt = parseImageSpec(jsonPost.get("h"));
            }
            // A last-frame block needs w, h and the click rectangle c. The image rectangle i is
            // optional.
            if (jsonPost.has("f")) {
                final Object objLastFrame = jsonPost.get("f");
                checkJsonObject(objLastFrame);
                final JSONObject jsonLastFrame = (JSONObject) objLastFrame;
                final Ad.Config.LastFrame lastFrame = new Ad.Config.LastFrame();
                lastFrame.width = jsonLastFrame.getInt("w");
                lastFrame.height = jsonLastFrame.getInt("h");
                if (jsonLastFrame.has("i")) {
                    lastFrame.imageArea = parseRect(jsonLastFrame.get("i"));
                }
                lastFrame.clickArea = parseRect(jsonLastFrame.get("c"));
                postMovieConfig.lastFrame = lastFrame;
            }
            config.postMovieConfig = postMovieConfig;
        }
        // The landscape and portrait interstitial blocks share the optional cb, clk and pre
        // children, each parsed by the same helper. Only the portrait block adds pop.
        if (jsonConfig.has("il")) {
            final Object objLI = jsonConfig.get("il");
            checkJsonObject(objLI);
            final JSONObject li = (JSONObject) objLI;
            final Ad.Config.InterstitialLandscapeConfig interstitialLandscepConfig =
                    new Ad.Config.InterstitialLandscapeConfig();
            if (li.has("cb")) {
                interstitialLandscepConfig.controlButtonConfig =
                        parseColorSet(li.get("cb"));
            }
            if (li.has("clk")) {
                interstitialLandscepConfig.clickConfig =
                        parseClickConfig(li.get("clk"));
            }
            if (li.has("pre")) {
                interstitialLandscepConfig.preMovieConfig =
                        parseMediaInfo(li.get("pre"));
            }
            config.interstitialLandscapeConfig = interstitialLandscepConfig;
        }
        if (jsonConfig.has("ip")) {
            final Object objIP = jsonConfig.get("ip");
            checkJsonObject(objIP);
            final JSONObject ip = (JSONObject) objIP;
            final Ad.Config.InterstitialPortraitConfig interstitialPortraitConfig =
                    new Ad.Config.InterstitialPortraitConfig();
            if (ip.has("cb")) {
                interstitialPortraitConfig.controlButtonConfig =
                        parseColorSet(ip.get("cb"));
            }
            if (ip.has("clk")) {
                interstitialPortraitConfig.clickConfig =
                        parseClickConfig(ip.get("clk"));
            }
            if (ip.has("pre")) {
                interstitialPortraitConfig.preMovieConfig =
                        parseMediaInfo(ip.get("pre"));
            }
            if (ip.has("pop")) {
                final Object objPop = ip.get("pop");
                checkJsonObject(objPop);
                final JSONObject pop = (JSONObject) objPop;

                final Ad.Config.PopupInterstitialConfig pi =
                        new Ad.Config.PopupInterstitialConfig();
                // Every popup key is required once pop is present, so a popup with no background
                // URL fails the whole ad.
                pi.designId = pop.getInt("i");
                pi.backgroundImageUrl = pop.getString("bg");
                pi.notClickableButtonImageUrl = pop.getString("nbt");
                pi.clickableButtonImageUrl = pop.getString("cbt");
                pi.buttonText = pop.getString("t");
                pi.notClickableButtonTextColor = pop.getString("nc");
                pi.clickableButtonTextColor = pop.getString("cc");
                // Builds the popup's shared resources from the URLs just read, keyed by design id.
                // For designId 3 the ids are "pop-bg3", "pop-cbt3" and "pop-nbt-3", in that order.
                pi.sharedResources =
                        convertPairs(
                            Arrays.asList(
                                Pair.of("pop-bg" + pi.designId, pi.backgroundImageUrl),
                                Pair.of("pop-cbt" + pi.designId, pi.clickableButtonImageUrl),
                                Pair.of("pop-nbt-" + pi.designId, pi.notClickableButtonImageUrl)
                            ));

                interstitialPortraitConfig.popupInterstitialConfig = pi;
            }
            config.interstitialPortraitConfig = interstitialPortraitConfig;
        }
        // In-feed blocks require w, h, x, y, the resource array r and the HTML s. Only cb, clk, d
        // and b are optional.
        if (jsonConfig.has("in")) {
            final Object objIN = jsonConfig.get("in");
            checkJsonObject(objIN);
            final JSONObject in = (JSONObject) objIN;
            final Ad.Config.InFeedConfig inFeedConfig = new Ad.Config.InFeedConfig();
            if (in.has("cb")) {
                final Object objCB = in.get("cb");
                inFeedConfig.controlButtonConfig = parseColorSet(objCB);
            }
            if (in.has("clk")) {
                final Object objClick = in.get("clk");
                inFeedConfig.clickConfig = parseClickConfig(objClick);
            }
            inFeedConfig.width = in.getInt("w");
            inFeedConfig.height = in.getInt("h");
            if (in.has("d")) {
                inFeedConfig.descriptionText = in.getString("d");
            }
            if (in.has("b")) {
                inFeedConfig.buttonText = in.getString("b");
            }
            inFeedConfig.movieX = in.getInt("x");
            inFeedConfig.movieY = in.getInt("y");
            // r must be an array of objects, each with an id i and a url u, unlike the html
            // prompt, where r is optional.
            inFeedConfig.sharedResources = parseSharedResources(in.get("r"));
            inFeedConfig.html = in.getString("s");

            config.inFeedConfig = inFeedConfig;
        }
        // A bounce block requires the design id, both button image URLs, the label and both text
        // colours. Only bg and the cb and clk children are optional.
        if (jsonConfig.has("bo")) {
            final Object objBO = jsonConfig.get("bo");
            checkJsonObject(objBO);
            final JSONObject bo = (JSONObject) objBO;

            final Ad.Config.BounceConfig bounceConfig = new Ad.Config.BounceConfig();
            if (bo.has("cb")) {
                bounceConfig.controlButtonConfig =
                        parseColorSet(bo.get("cb"));
            }
            if (bo.has("clk")) {
                bounceConfig.clickConfig =
                        parseClickConfig(bo.get("clk"));
            }
            bounceConfig.designId = bo.getInt("i");
            bounceConfig.clickableButtonImageUrl = bo.getString("cbt");
            bounceConfig.notClickableButtonImageUrl = bo.getString("nbt");
            bounceConfig.buttonText = bo.getString("t");
            bounceConfig.clickableButtonTextColor = bo.getString("cc");
            bounceConfig.notClickableButtonTextColor = bo.getString("nc");
            if (bo.has("bg")) {
                bounceConfig.backgroundColor = bo.getString("bg");
            }


            // Shared ids here carry a dash before the design id. For designId 3 they are
            // "bo-cbt-3" and "bo-nbt-3", built from the clickable and non-clickable button URLs.
            bounceConfig.sharedResources =
                    convertPairs(
                        Arrays.asList(
                            Pair.of("bo-cbt-" + bounceConfig.designId, bounceConfig.clickableButtonImageUrl),
                            Pair.of("bo-nbt-" + bounceConfig.designId, bounceConfig.notClickableButtonImageUrl)
                        ));

            config.bounceConfig = bounceConfig;
        }
        // The two fixed-size blocks w32h18 and w30h25 hold only the optional control-button and
        // click children.
        if (jsonConfig.has("w32h18")) {
            final Object objW320H180 = jsonConfig.get("w32h18");
            checkJsonObject(objW320H180);
            final JSONObject w320h180 = (JSONObject) objW320H180;
            final Ad.Config.W320H180Config w320H180Config =
                    new Ad.Config.W320H180Config();
            if (w320h180.has("cb")) {
                w320H180Config.controlButtonConfig =
                        parseColorSet(w320h180.get("cb"));
            }
            if (w320h180.has("clk")) {
                w320H180Config.clickConfig =
                        parseClickConfig(w320h180.get("clk"));
            }
            config.w320H180Config = w320H180Config;
        }
        if (jsonConfig.has("w30h25")) {
            final Object objW300H250 = jsonConfig.get("w30h25");
            checkJsonObject(objW300H250);
            final JSONObject w300h250 = (JSONObject) objW300H250;
            final Ad.Config.W300H250Config w300H250Config = new Ad.Config.W300H250Config();
            if (w300h250.has("cb")) {
                w300H250Config.controlButtonConfig =
                        parseColorSet(w300h250.get("cb"));
            }
            if (w300h250.has("clk")) {
                w300H250Config.clickConfig =
                        parseClickConfig(w300h250.get("clk"));
            }
            config.w300H250Config = w300H250Config;
        }

        // A custom layout block requires w, h, the object list ls and the click list cs. An empty
        // ls or cs array is accepted.
        if (jsonConfig.has("lo")) {
            final Object objLO = jsonConfig.get("lo");
            checkJsonObject(objLO);
            final JSONObject lo = (JSONObject) objLO;

            final Ad.Config.CustomLayoutConfig customLayoutConfig = new Ad.Config.CustomLayoutConfig();
            customLayoutConfig.width = lo.getInt("w");
            customLayoutConfig.height = lo.getInt("h");

            customLayoutConfig.objects = parseLayoutItems(lo.get("ls"));
            customLayoutConfig.clicks = parseExtraLayout(lo.get("cs"));

            config.customLayoutConfig = customLayoutConfig;
        }

        if (jsonConfig.has("fs")) {
            final Object objFS = jsonConfig.get("fs");
            checkJsonObject(objFS);
            final JSONObject fs = (JSONObject) objFS;

            // Unlike other config blocks, fs requires all four children fen, fex, fmid and fpost.
            // A missing one makes get throw and fails the whole ad.
            final Ad.NewFullScreenConfig fullScreenConfig = new Ad.NewFullScreenConfig();

            {
                // FullScreenEnterConfig
                final Object objFen = fs.get("fen");
                checkJsonObject(objFen);
                final JSONObject fen = (JSONObject) objFen;

                final Ad.FullScreenConfigs.EnterConfig fc = new Ad.FullScreenConfigs.EnterConfig();
                // con must be a JSON boolean, and the sound code sn goes through
                // EnterSoundType.fromCode.
                fc.continuePlaying = fen.getBoolean("con");
                fc.soundConfig = Ad.FullScreenConfigs.EnterSoundType.fromCode(fen.getInt("sn"));
                fullScreenConfig.enterConfig = fc;
            }
            {
                // FullScreenExitConfig
                final Object objFex = fs.get("fex");
                checkJsonObject(objFex);
                final JSONObject fex = (JSONObject) objFex;

                final Ad.FullScreenConfigs.ExitConfig fc = new Ad.FullScreenConfigs.ExitConfig();
                fc.soundConfig = Ad.FullScreenConfigs.ExitSoundType.fromCode(fex.getInt("sn"));
                fullScreenConfig.exitConfig = fc;
            }

            {
                // FullScreenMidConfig
                final Object objFmid = fs.get("fmid");
                checkJsonObject(objFmid);
                final JSONObject fmid = (JSONObject)objFmid;

                final Ad.FullScreenConfigs.MidConfig fc = new Ad.FullScreenConfigs.MidConfig();
                // The mid-roll type t is required, while the placement object p is optional.
                fc.midType = Ad.FullScreenConfigs.MidType.fromCode(fmid.getInt("t"));

                {
                    // FullScreenMidButtonPlacementConfig
                    if (fmid.has("p")) {
                        final Object objPlacement = fmid.get("p");
                        checkJsonObject(objPlacement);
                        final JSONObject placement = (JSONObject) objPlacement;

                        final Ad.FullScreenConfigs.MidButtonPlacementConfig fm = new Ad.FullScreenConfigs.MidButtonPlacementConfig();
                        fm.orientationType = Ad.FullScreenConfigs.OrientationType.fromCode(placement.getInt("o"));
                        // The orientation code o and the boolean sw are required. The keys after
                        // them are optional, and those left out stay unset.
                        fm.swipable = placement.getBoolean("sw");

                        // optional values
                        if (placement.has("c")) {
                            fm.exitFullScreenAfterRedirect = placement.getBoolean("c");
                        }

                        if (placement.has("vc")) {
                            fm.videoClickType = Ad.FullScreenConfigs.VideoClickType.fromCode(placement.getInt("vc"));
                        }

                        if (placement.has("bc")) {
                            fm.blankSpaceClickType = Ad.FullScreenConfigs.BlankSpaceClickType.fromCode(placement.getInt("bc"));
                        }

                        if (placement.has("t")) {
                            fm.tapControlConfig = parseToggle(placement.get("t"));
                        }

                        if (placement.has("ex")) {
                            fm.exitButtonConfig = parseTapControlExit(placement.get("ex"));
                        }

                        if (placement.has("rd")) {
                            fm.redirectButtonConfig = parseDisplayConfig(placement.get("rd"));
                        }

                        // When the sound toggle sn is present, its position p, size s, display
                        // type d and both state objects eo and do are all required.
                        if (placement.has("sn")) {
                            final Object objSn = placement.get("sn");
                            checkJsonObject(objSn);
                            final JSONObject sn = (JSONObject) objSn;

                            Ad.FullScreenConfigs.ToggleSoundButtonConfig ts = new Ad.FullScreenConfigs.ToggleSoundButtonConfig();
                            ts.position = Ad.FullScreenConfigs.ElementPosition.fromCode(sn.getInt("p"));
                            ts.size = parseDimensions(sn.get("s"));
                            ts.displayType = Ad.FullScreenConfigs.DisplayType.fromCode(sn.getInt("d"));
                            ts.enabledObject = parseOverlay(sn.get("eo"));
                            ts.disabledObject = parseOverlay(sn.get("do"));
                            fm.toggleSoundButtonConfig = ts;
                        }

                        if (placement.has("sk")) {
                            // The seek bar settings reuse the same helper as the call-to-action
                            // block, so both accept one format.
                            fm.seekBarConfig = parseSkipConfig(placement.get("sk"));
                        }

                        fc.midButtonPlacementConfig = fm;
                    }
                }

                fullScreenConfig.midConfig = fc;
            }

            {
                // FullScreenPostConfig
                final Object objFpost = fs.get("fpost");
                checkJsonObject(objFpost);
                final JSONObject fpost = (JSONObject)objFpost;

                final Ad.FullScreenConfigs.PostConfig fc = new Ad.FullScreenConfigs.PostConfig();
                // The post-roll type tp is required. The call-to-action placement cta is optional
                // and mirrors the mid placement, adding the bns button list and the i image.
                fc.postType = Ad.FullScreenConfigs.PostType.fromCode(fpost.getInt("tp"));

                {
                    // FullScreenCallToActionButtonPlacementConfig
                    if (fpost.has("cta")) {
                        final Object objCta = fpost.get("cta");
                        checkJsonObject(objCta);
                        final JSONObject cta = (JSONObject) objCta;

                        final Ad.FullScreenConfigs.CallToActionButtonPlacementConfig cc =
                                new Ad.FullScreenConfigs.CallToActionButtonPlacementConfig();
                        // As in the mid placement, o and sw are mandatory and every other key is
                        // optional.
                        cc.orientationType = Ad.FullScreenConfigs.OrientationType.fromCode(cta.getInt("o"));
                        cc.swipable = cta.getBoolean("sw");

                        // optional values
                        if (cta.has("c")) {
                            cc.exitFullScreenAfterRedirect = cta.getBoolean("c");
                        }

                        if (cta.has("vc")) {
                            cc.videoClickType = Ad.FullScreenConfigs.VideoClickType.fromCode(cta.getInt("vc"));
                        }
                        if (cta.has("bc")) {
                            cc.blankSpaceClickType = Ad.FullScreenConfigs.BlankSpaceClickType.fromCode(cta.getInt("bc"));
                        }
                        if (cta.has("bns")) {
                            // bns must be an array of button objects. Each one needs its own t, o
                            // and s, or the whole ad fails.
                            cc.buttons = parseButtons(cta.get("bns"));
                        }
                        if (cta.has("t")) {
                            cc.tapControlConfig = parseToggle(cta.get("t"));
                        }
                        if (cta.has("i")) {
                            cc.image = parseUrlEntry(cta.get("i"));
                        }
                        if (cta.has("ex")) {
                            cc.exitButtonConfig = parseTapControlExit(cta.get("ex"));
                        }
                        if (cta.has("rd")) {
                            cc.redirectButtonConfig = parseDisplayConfig(cta.get("rd"));
                        }

                        if (cta.has("sk")) {
                            cc.seekBarConfig = parseSkipConfig(cta.get("sk"));
                        }

                        fc.callToActionButtonPlacementConfig = cc;
                    }
                }

                fullScreenConfig.postConfig = fc;
            }


            config.newFullScreenConfig = fullScreenConfig;
        }
        // The config object is attached only after every block has parsed, so an ad returned from
        // here always carries a complete Config.
        o.config = config;

        return o;
    }

    /**
     * Each element is read with getString. An empty array gives an empty list, and a failing
     * element aborts the whole list.
     */
    private static List<String> parseStringList(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonArray(jsonObject);
        final JSONArray array = (JSONArray) jsonObject;
        final List<String> results = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            results.add(array.getString(i));
        }
        return results;
    }

    /**
     * All three keys are optional, so an empty object yields a PreMovieConfig with nothing set.
     * len is read as a long in milliseconds.
     */
    private static Ad.Config.PreMovieConfig parseMediaInfo(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject pre = (JSONObject) jsonObject;
        final Ad.Config.PreMovieConfig r = new Ad.Config.PreMovieConfig();
        if (pre.has("t")) {
            r.effectType = Ad.Config.AnimationType.fromCode(pre.getInt("t"));
        }
        if (pre.has("len")) {
            r.lengthMs = pre.getLong("len");
        }
        if (pre.has("c")) {
            r.color = pre.getString("c");
        }
        return r;
    }

    /**
     * Each layout item needs a nested object o plus integer x, y, z, w and h. The condition cn is
     * optional. The nested object needs only its type code o, and its t, i, m, h and a children
     * are each optional.
     */
    private static List<Ad.Config.CustomLayoutObjectConfig> parseLayoutItems(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonArray(jsonObject);
        final JSONArray ls = (JSONArray)jsonObject;
        final List<Ad.Config.CustomLayoutObjectConfig> result = new ArrayList<>();
        for (int i = 0; i < ls.length();  i++) {
            final Object e = ls.get(i);
            checkJsonObject(e);
            final JSONObject item = (JSONObject) e;
            final Ad.Config.CustomLayoutObjectConfig objectConfig =
                    new Ad.Config.CustomLayoutObjectConfig();

            {
                final Object o = item.get("o");
                checkJsonObject(o);
                final JSONObject objectJson = (JSONObject) o;

                final Ad.Config.CustomLayoutObject obj = new Ad.Config.CustomLayoutObject();
                // The inner o is the object type code, distinct from the outer o key that holds
                // this object.
                obj.objectType = Ad.Config.CustomLayoutObjectType.fromCode(objectJson.getInt("o"));

                {
                    if (objectJson.has("t")) {
                        final Object o2 = objectJson.get("t");
                        checkJsonObject(o2);
                        final JSONObject c = (JSONObject) o2;

                        Ad.Config.CustomLayoutObjectText oot = new Ad.Config.CustomLayoutObjectText();
                        // A text child needs its text t, text colour c and background colour bg.
                        // The colours are kept as the strings given.
                        oot.text = c.getString("t");
                        oot.textColorArgb = c.getString("c");
                        oot.backgroundColorArgb = c.getString("bg");
                        obj.text = oot;
                    }
                }

                if (objectJson.has("i")) {
                    obj.resourceOrImage = parseUrlEntry(objectJson.get("i"));
                }

                {
                    if (objectJson.has("m")) {
                        final Object mo = objectJson.get("m");
                        checkJsonObject(mo);
                        final JSONObject m = (JSONObject) mo;

                        final Ad.Config.CustomLayoutObjectMovie mv = new Ad.Config.CustomLayoutObjectMovie();

                        // A crop rectangle is optional, but once c is present all four of x, y, w
                        // and h are required.
                        if (m.has("c")) {
                            final Object c = m.get("c");
                            checkJsonObject(c);
                            final JSONObject crop = (JSONObject) c;
                            Ad.Config.CustomLayoutObjectMovieCropConfig ccc = new Ad.Config.CustomLayoutObjectMovieCropConfig();
                            ccc.x = crop.getInt("x");
                            ccc.y = crop.getInt("y");
                            ccc.width = crop.getInt("w");
                            ccc.height = crop.getInt("h");
                            mv.cropConfig = ccc;
                        }

                        obj.movie = mv;
                    }
                }

                if (objectJson.has("h")) {
                    obj.html = parseImageSpec(objectJson.get("h"));
                }
                {
                    if (objectJson.has("a")) {
                        final Object ao = objectJson.get("a");
                        checkJsonObject(ao);
                        final JSONObject mo = (JSONObject) ao;

                        final Ad.Config.CustomLayoutObjectAnimatedImage anim = new Ad.Config.CustomLayoutObjectAnimatedImage();
                        // An animated image needs the repeat flag r, the image array is and the
                        // frame period ms. Each image is parsed as a URL entry.
                        anim.repeated = mo.getBoolean("r");
                        anim.images = parseImageList(mo.get("is"));
                        anim.periodMs = mo.getInt("ms");
                        obj.animatedImage = anim;
                    }
                }

                objectConfig.object = obj;
            }

            // Position, stacking order z and size are read after the nested object, so an item
            // that fails both ways reports the object error first.
            objectConfig.x = item.getInt("x");
            objectConfig.y = item.getInt("y");
            objectConfig.zIndex = item.getInt("z");
            objectConfig.width = item.getInt("w");
            objectConfig.height = item.getInt("h");

            if (item.has("cn")) {
                objectConfig.condition = parseExtraLayoutCondition(item.get("cn"));
            }

            result.add(objectConfig);
        }
        return result;
    }

    /**
     * Shared by layout objects and click areas. Every key is optional, so an empty object yields a
     * condition with nothing set. A time range needs its type t, while start s and end e are
     * optional.
     */
    private static Ad.Config.CustomLayoutCondition parseExtraLayoutCondition(final Object conditionObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(conditionObject);
        final JSONObject cn = (JSONObject) conditionObject;
        Ad.Config.CustomLayoutCondition condition = new Ad.Config.CustomLayoutCondition();

        if (cn.has("tr")) {
            final Object tro = cn.get("tr");
            checkJsonObject(tro);
            final JSONObject trJson = (JSONObject) tro;
            Ad.TimeRange tr = new Ad.TimeRange();
            tr.timeRangeType = Ad.TimeRangeType.fromCode(trJson.getInt("t"));

            if (trJson.has("s")) {
                tr.startPlayTimeMs = trJson.getInt("s");
            }
            if (trJson.has("e")) {
                tr.endPlayTimeMs = trJson.getInt("e");
            }

            condition.timeRange = tr;
        }

        if (cn.has("sn")) {
            condition.soundCondition = Ad.Config.SoundCondition.fromCode(cn.getInt("sn"));
        }
        if (cn.has("ps")) {
            condition.playbackCondition = Ad.Config.PlaybackCondition.fromCode(cn.getInt("ps"));
        }

        return condition;
    }

    /**
     * Each element goes through parseUrlEntry, so every image becomes either a shared or a
     * non-shared resource in array order.
     */
    private static List<Ad.ResourceOrImage> parseImageList(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonArray(jsonObject);
        final JSONArray is = (JSONArray) jsonObject;
        final List<Ad.ResourceOrImage> images = new ArrayList<>();
        for (int i = 0; i < is.length(); i++) {
            images.add(parseUrlEntry(is.get(i)));
        }
        return images;
    }

    /**
     * Parses clickable areas. Each needs a click type t and integer x, y, z, w and h, and can
     * carry an optional condition cn.
     */
    private static List<Ad.Config.CustomLayoutClickConfig> parseExtraLayout(final Object csJsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonArray(csJsonObject);
        final JSONArray cs = (JSONArray) csJsonObject;
        final List<Ad.Config.CustomLayoutClickConfig> result = new ArrayList<>();
        for (int i = 0; i < cs.length(); i++) {
            final Object co = cs.get(i);
            checkJsonObject(co);
            final JSONObject c = (JSONObject) co;
            Ad.Config.CustomLayoutClickConfig clc = new Ad.Config.CustomLayoutClickConfig();
            clc.clickType = Ad.Config.CustomLayoutClickType.fromCode(c.getInt("t"));
            clc.x = c.getInt("x");
            clc.y = c.getInt("y");
            clc.zIndex = c.getInt("z");
            clc.width = c.getInt("w");
            clc.height = c.getInt("h");

            if (c.has("cn")) {
                clc.condition = parseExtraLayoutCondition(c.get("cn"));
            }

            result.add(clc);
        }
        return result;
    }

    /**
     * Used for both the post-movie html prompt and layout html objects. w, h and the html s are
     * required, while the resource array r is optional.
     */
    private static Ad.Config.HtmlPrompt parseImageSpec(final Object hJsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(hJsonObject);
        final JSONObject h = (JSONObject) hJsonObject;
        final Ad.Config.HtmlPrompt hp = new Ad.Config.HtmlPrompt();
        hp.width = h.getInt("w");
        hp.height = h.getInt("h");
        if (h.has("r")) {
            hp.sharedResources = parseSharedResources(h.get("r"));
        }
        hp.html = h.getString("s");
        return hp;

    }

    /**
     * getJSONObject throws a JSONException for any element that is not an object, so no separate
     * check is needed. Both the id i and the url u are required.
     */
    private static List<Ad.SharedResource> parseSharedResources(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonArray(jsonObject);
        final JSONArray array = (JSONArray) jsonObject;
        final List<Ad.SharedResource> sharedResources = new ArrayList<Ad.SharedResource>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject item = array.getJSONObject(i);
            sharedResources.add(
                    new Ad.SharedResource(item.getString("i"), item.getString("u")));
        }
        return sharedResources;
    }

    /**
     * Makes one SharedResource per pair in list order, with the pair's first value as the id and
     * its second as the url, without further validation.
     */
    private static List<Ad.SharedResource> convertPairs(
            final List<Pair<String, String>> pairs) {

        final List<Ad.SharedResource> results = new ArrayList<>();
        for (int i = 0; i < pairs.size(); i++) {
            final Pair<String, String> p = pairs.get(i);
            results.add(new Ad.SharedResource(p.first, p.second));
        }
        return results;
    }

    /**
     * All four fields x, y, w and h are required integers.
     */
    private static Ad.Config.RectangleArea parseRect(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject i = (JSONObject) jsonObject;
        final Ad.Config.RectangleArea ra = new Ad.Config.RectangleArea();
        ra.x = i.getInt("x");
        ra.y = i.getInt("y");
        ra.width = i.getInt("w");
        ra.height = i.getInt("h");
        return ra;
    }

    /**
     * Each key is optional. c, r and s are ShowButtonType codes for the close, replay and sound
     * buttons, and cs, rs and ss are their size ratios as doubles.
     */
    private static Ad.Config.ControlButtonConfig parseColorSet(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject cb = (JSONObject) jsonObject;
        final Ad.Config.ControlButtonConfig colorSet = new Ad.Config.ControlButtonConfig();
        if (cb.has("c")) {
            colorSet.showCloseButtonType = Ad.Config.ShowButtonType.fromCode(cb.getInt("c"));
        }
        if (cb.has("r")) {
            colorSet.showReplayButtonType = Ad.Config.ShowButtonType.fromCode(cb.getInt("r"));
        }
        if (cb.has("s")) {
            colorSet.showSoundButtonType = Ad.Config.ShowButtonType.fromCode(cb.getInt("s"));
        }
        if (cb.has("cs")) {
            colorSet.closeButtonRatio = cb.getDouble("cs");
        }
        if (cb.has("rs")) {
            colorSet.replayButtonRatio = cb.getDouble("rs");
        }
        if (cb.has("ss")) {
            colorSet.soundButtonRatio = cb.getDouble("ss");
        }
        return colorSet;
    }

    /**
     * Both the click type t and the playtime threshold ms are optional. An empty object yields a
     * default ClickConfig.
     */
    private static Ad.Config.ClickConfig parseClickConfig(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject clk = (JSONObject) jsonObject;

        final Ad.Config.ClickConfig clon = new Ad.Config.ClickConfig();
        if (clk.has("t")) {
            clon.clickType = Ad.Config.ClickType.fromCode(clk.getInt("t"));
        }
        if (clk.has("ms")) {
            clon.enablePlaytimeMs = clk.getInt("ms");
        }
        return clon;
    }

    /**
     * Each beacon needs an event code ev and a url u. The time t is optional. Array order is kept.
     */
    private static List<Ad.ExtraTrackingBeacon> parseEventList(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonArray(jsonObject);
        final JSONArray bs = (JSONArray) jsonObject;
        final List<Ad.ExtraTrackingBeacon> beacons = new ArrayList<Ad.ExtraTrackingBeacon>();
        for (int i = 0; i < bs.length(); i++) {
            final Object item = bs.get(i);
            checkJsonObject(item);
            final JSONObject o = (JSONObject) item;
            final Ad.ExtraTrackingBeacon beacon = new Ad.ExtraTrackingBeacon();
            beacon.extraTrackingEventType = Ad.ExtraTrackingEventType.fromCode(o.getInt("ev"));
            if (o.has("t")) {
                beacon.timeInMs = o.getInt("t");
            }
            beacon.url = o.getString("u");
            beacons.add(beacon);
        }
        return beacons;
    }

    /**
     * The url u is required, while the id i is optional. The id decides which resource wrapper is
     * built.
     */
    private static Ad.ResourceOrImage parseUrlEntry(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject entry = (JSONObject) jsonObject;

        Ad.ResourceOrImage rt = new Ad.ResourceOrImage();

        if (entry.has("i")) {
            rt.resourceId = entry.getString("i");
        }

        rt.url = entry.getString("u");

        // Exactly one wrapper is filled. An entry with id "a1" becomes a shared resource keyed
        // "a1", and an entry without i becomes a non-shared resource on the same url.
        if (rt.resourceId != null) {
            rt.sharedResource = new Ad.SharedResource(rt.resourceId, rt.url);
        } else {
            rt.nonSharedResource = new Ad.NonSharedResource(rt.url);
        }

        return rt;
    }

    /**
     * Exit and redirect buttons share one shape: position p, size s, display type d and element
     * object o, all required.
     */
    private static Ad.FullScreenConfigs.ExitButtonConfig parseTapControlExit(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject exo = (JSONObject) jsonObject;
        final Ad.FullScreenConfigs.ExitButtonConfig ec = new Ad.FullScreenConfigs.ExitButtonConfig();
        ec.position = Ad.FullScreenConfigs.ElementPosition.fromCode(exo.getInt("p"));
        ec.size = parseDimensions(exo.get("s"));
        ec.displayType = Ad.FullScreenConfigs.DisplayType.fromCode(exo.getInt("d"));
        ec.object = parseOverlay(exo.get("o"));
        return ec;
    }

    /**
     * Same keys and helpers as parseTapControlExit, producing a redirect button config instead.
     */
    private static Ad.FullScreenConfigs.RedirectButtonConfig parseDisplayConfig(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject rdo = (JSONObject) jsonObject;
        final Ad.FullScreenConfigs.RedirectButtonConfig rc = new Ad.FullScreenConfigs.RedirectButtonConfig();
        rc.position = Ad.FullScreenConfigs.ElementPosition.fromCode(rdo.getInt("p"));
        rc.size = parseDimensions(rdo.get("s"));
        rc.displayType = Ad.FullScreenConfigs.DisplayType.fromCode(rdo.getInt("d"));
        rc.object = parseOverlay(rdo.get("o"));
        return rc;
    }

    /**
     * The display type d, background colour bg and boolean bl are required. The left l and right r
     * element lists are optional arrays of integer codes.
     */
    private static Ad.FullScreenConfigs.SeekBarConfig parseSkipConfig(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject sko = (JSONObject) jsonObject;
        final Ad.FullScreenConfigs.SeekBarConfig sc = new Ad.FullScreenConfigs.SeekBarConfig();
        sc.displayType = Ad.FullScreenConfigs.DisplayType.fromCode(sko.getInt("d"));
        sc.backgroundColorArgb = sko.getString("bg");
        sc.seekable = sko.getBoolean("bl");

        if (sko.has("l")) {
            final Object leftObject = sko.get("l");
            checkJsonArray(leftObject);
            final JSONArray left = (JSONArray) leftObject;

            final List<Ad.FullScreenConfigs.SeekBarLeftElementType> lefts =
                    new ArrayList<Ad.FullScreenConfigs.SeekBarLeftElementType>();
            for (int i = 0; i < left.length(); i++) {
                // Each code must be an integer accepted by SeekBarLeftElementType.fromCode. One
                // bad code fails the whole seek bar and the ad with it.
                lefts.add(Ad.FullScreenConfigs.SeekBarLeftElementType.fromCode(left.getInt(i)));
            }
            sc.leftElements = lefts;
        }

        if (sko.has("r")) {
            sc.rightElements = parseEnumList(sko.get("r"));
        }

        return sc;
    }

    /**
     * Right-side counterpart of the inline left-list loop, with codes checked by
     * SeekBarRightElementType.fromCode in array order.
     */
    private static List<Ad.FullScreenConfigs.SeekBarRightElementType> parseEnumList(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonArray(jsonObject);

        final JSONArray right = (JSONArray) jsonObject;
        final List<Ad.FullScreenConfigs.SeekBarRightElementType> rights =
                new ArrayList<Ad.FullScreenConfigs.SeekBarRightElementType>();
        for (int i = 0; i < right.length(); i++) {
            rights.add(Ad.FullScreenConfigs.SeekBarRightElementType.fromCode(right.getInt(i)));
        }
        return rights;
    }

    /**
     * All four values are required doubles: a width and an aspect ratio for portrait and again for
     * landscape. An integer such as 1 is accepted as 1.0.
     */
    private static Ad.FullScreenConfigs.ElementSize parseDimensions(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject d = (JSONObject) jsonObject;
        Ad.FullScreenConfigs.ElementSize size = new Ad.FullScreenConfigs.ElementSize();
        size.portraitWidth = d.getDouble("pw");
        size.portraitAspectRatio = d.getDouble("pr");
        size.landscapeWidth = d.getDouble("lw");
        size.landscapeAspectRatio = d.getDouble("lr");
        return size;
    }

    /**
     * The boolean t is required. Both hide delays o and i are optional integer milliseconds.
     */
    private static Ad.FullScreenConfigs.TapControlConfig parseToggle(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject to = (JSONObject) jsonObject;

        final Ad.FullScreenConfigs.TapControlConfig toggle = new Ad.FullScreenConfigs.TapControlConfig();
        toggle.visibleByDefault = to.getBoolean("t");
        if (to.has("o")) {
            toggle.hideAfterBeginningMs = to.getInt("o");
        }

        if (to.has("i")) {
            toggle.hideWhenIdleMs = to.getInt("i");
        }

        return toggle;
    }

    /**
     * The element type t is required. The text block tx, whose bg, t and tc are required once it
     * is present, and the image entry iu are each optional.
     */
    private static Ad.FullScreenConfigs.ElementObject parseOverlay(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject o = (JSONObject) jsonObject;
        Ad.FullScreenConfigs.ElementObject eo = new Ad.FullScreenConfigs.ElementObject();
        eo.objectType = Ad.FullScreenConfigs.ElementType.fromCode(o.getInt("t"));
        if (o.has("tx")) {
            final Object textObj = o.get("tx");
            checkJsonObject(textObj);
            final JSONObject tx = (JSONObject) textObj;
            Ad.FullScreenConfigs.ElementText text = new Ad.FullScreenConfigs.ElementText();
            text.backgroundColorArgb = tx.getString("bg");
            text.buttonText = tx.getString("t");
            text.buttonTextColor = tx.getString("tc");
            eo.text = text;
        }

        if (o.has("iu")) {
            eo.resourceOrImage = parseUrlEntry(o.get("iu"));
        }

        return eo;
    }

    /**
     * Each button needs a type t, an element object o and a size s. An empty array yields an empty
     * list.
     */
    private static List<Ad.FullScreenConfigs.CtaButton> parseButtons(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonArray(jsonObject);
        final JSONArray bns = (JSONArray) jsonObject;

        final List<Ad.FullScreenConfigs.CtaButton> buttons = new ArrayList<Ad.FullScreenConfigs.CtaButton>();
        for (int i = 0; i < bns.length(); i++) {
            final Object cbObject = bns.get(i);
            checkJsonObject(cbObject);
            final JSONObject cb = (JSONObject) cbObject;
            final Ad.FullScreenConfigs.CtaButton button = new Ad.FullScreenConfigs.CtaButton();
            button.buttonType = Ad.FullScreenConfigs.ButtonType.fromCode(cb.getInt("t"));
            button.object = parseOverlay(cb.get("o"));
            button.size = parseDimensions(cb.get("s"));
            buttons.add(button);
        }
        return buttons;
    }

    // Json parse helpers

    private static Map<String, List<AdScore>> parseSegmentMap(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        // Builds a map from segment id to score list. If two entries share an id, HashMap.put
        // keeps the later one, so ids "x" then "x" leave only the second list.
        checkJsonArray(jsonObject);
        final JSONArray ss = (JSONArray) jsonObject;
        final Map<String, List<AdScore>> result = new HashMap<>();

        for (int i = 0; i < ss.length(); i++) {
            // getJSONObject rejects non-object elements. Each segment needs an id i and an array
            // s.
            final JSONObject s = ss.getJSONObject(i);
            final String segmentId = s.getString("i");
            final List<AdScore> segments = parseSegmentList(s.get("s"));
            result.put(segmentId, segments);
        }
        return result;
    }

    private static List<AdScore> parseSegmentList(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonArray(jsonObject);
        final JSONArray ss = (JSONArray) jsonObject;
        final List<AdScore> result = new ArrayList<>();

        for (int i = 0; i < ss.length(); i++) {
            final Object o = ss.get(i);
            checkJsonObject(o);
            final JSONObject s = (JSONObject) o;
            final AdScore score = new AdScore();
            // Each score's identifier uses keys a, av and c, and the integer score comes from s.
            score.ccId = new CcId(
                s.getInt("a"),
                s.getInt("av"),
                s.getInt("c")
            );
            score.score = s.getInt("s");

            result.add(score);
        }
        return result;
    }

    /**
     * ds and sn are both required. jsonString keeps a re-serialized copy of the settings object,
     * just as each ad keeps one of its own.
     */
    private static MediaConfig parseConfigObject(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject o = (JSONObject) jsonObject;
        final MediaConfig m = new MediaConfig();
        m.jsonString = o.toString();

        final Object dsItem = o.get("ds");
        checkJsonArray(dsItem);
        final JSONArray dsArray = (JSONArray)dsItem;
        List<MediaConfig.DeliverableSlot> deliverableSlots = new ArrayList<>();
        for (int i = 0; i < dsArray.length(); i++) {
            final Object item = dsArray.get(i);
            // Each deliverable slot must be an object, and one bad slot fails the settings as a
            // whole.
            deliverableSlots.add(parseDeliveryItem(item));
        }
        m.deliverableSlots = deliverableSlots;
        m.soundEnabled = o.getBoolean("sn");

        return m;
    }

    private static MediaConfig.DeliverableSlot parseDeliveryItem(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonObject(jsonObject);
        final JSONObject o = (JSONObject) jsonObject;
        final MediaConfig.DeliverableSlot m = new MediaConfig.DeliverableSlot();
        // The slot id i and the format array f are required. Each format code must be an integer
        // accepted by OemFiveAdFormat.fromCode.
        m.slotId = o.getString("i");
        final JSONArray fs = o.getJSONArray("f");
        m.adFormats = new ArrayList<>();
        for (int i = 0; i < fs.length(); i++) {
            m.adFormats.add(OemFiveAdFormat.fromCode(fs.getInt(i)));
        }
        // nd is optional and read as a double. When absent, notDeliverablePossibility keeps its
        // default.
        if (o.has("nd")) {
            m.notDeliverablePossibility = o.getDouble("nd");
        }
        return m;
    }

    /**
     * Each cached-ad operation needs an operation type t and the a, av, c identifier. The next
     * playable time npt is optional and read as a long in milliseconds.
     */
    private static List<CachedAdOperation> parseNetworkList(final Object jsonObject)
            throws JSONException, Ad.UnknownEnumValueException {
        checkJsonArray(jsonObject);
        final JSONArray array = (JSONArray) jsonObject;
        final List<CachedAdOperation> results = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final Object co = array.get(i);
            checkJsonObject(co);
            final JSONObject c = (JSONObject) co;
            final CachedAdOperation o = new CachedAdOperation();
            o.operationType = CachedAdOperation.OperationType.fromInt(c.getInt("t"));
            o.ccId = new CcId(
                c.getInt("a"),
                c.getInt("av"),
                c.getInt("c")
            );
            if (c.has("npt")) {
                o.nextPlayableTimestampMs = c.getLong("npt");
            }
            results.add(o);
        }
        return results;
    }
}
