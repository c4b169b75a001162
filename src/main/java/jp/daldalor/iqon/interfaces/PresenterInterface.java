/*
 * Declares paired subscribe and unsubscribe calls with no arguments or results.
 */
package jp.daldalor.iqon.interfaces;

public interface PresenterInterface {
  void subscribe();
  void unsubscribe();
}
