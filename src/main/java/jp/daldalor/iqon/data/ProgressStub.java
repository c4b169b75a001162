/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package jp.daldalor.iqon.data;

public class ProgressStub {
}
