/*
 * Two constants, ASK_REEDIT and ASK, with no fields or behavior.
 */
package jp.daldalor.iqon.editor.enums;

/**
 * エディタの開始種類を表す列挙型。
 */
public enum EditorStartType {
    ASK_REEDIT,
    ASK,
}
