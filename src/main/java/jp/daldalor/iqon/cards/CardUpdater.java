/*
 * Contract for objects that fill a card view and return it.
 */
package jp.daldalor.iqon.cards;

import android.view.View;

public interface CardUpdater {

    View getCardLayout();

}
