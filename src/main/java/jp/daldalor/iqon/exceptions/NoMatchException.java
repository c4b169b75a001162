/*
 * Checked exception; getMessage always returns the same fixed Japanese text.
 */
package jp.daldalor.iqon.exceptions;

public class NoMatchException extends Exception
{
    @Override
    public String getMessage()
    {
        return "該当するデータはありませんでした。";
    }
}
