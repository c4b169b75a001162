package com.elvovia.oemad;

/**
 * 処理の結果を格納します。
 * 処理に失敗した時のエラーコードが含まれます。
 */
class AdResult<T> {
    /**
     * 処理が成功したかどうか
     */
    boolean success;

    /**
     * エラーコード
     */
    OemFiveAdListener.ErrorCode errorCode;

    /**
     * 処理結果
     */
    T value;

    /**
     * コンストラクタ
     */
    protected AdResult() {}

    /**
     * コンストラクタ
     * @param success 処理が成功かどうか
     * @param errorCode エラーコード
     * @param value 処理結果
     */
    protected AdResult(boolean success, OemFiveAdListener.ErrorCode errorCode, T value) {
        // No check ties success to errorCode. The factories below keep them consistent.
        this.success = success;
        this.errorCode = errorCode;
        this.value = value;
    }

    /**
     * 処理に成功した時の結果を保持するインスタンスを生成します。
     *
     * @param value 処理結果
     * @param <T> 処理結果型
     * @return 新しいインスタンス
     */
    public static <T> AdResult<T> success(final T value) {
        // errorCode is null on success.
        return new AdResult<>(true, null, value);
    }

    /**
     * 処理に失敗した時の結果を保持するインスタンスを生成します。
     *
     * @param errorCode エラーコード
     * @param <T> 処理結果型
     * @return 新しいインスタンス
     */
    public static <T> AdResult<T> failure(final OemFiveAdListener.ErrorCode errorCode) {
        // value is null on failure, so read value only after checking success.
        return new AdResult<>(false, errorCode, null);
    }
}
