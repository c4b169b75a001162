package jp.daldalor.iqon.ad;

public final class R {
}
