/*
 * Callback contract: one method that receives a HashMap of String keys to Object values.
 */
package vn.synovo.gamedt.interfaces;

import java.util.HashMap;

public interface OnBuyItemAnswerFalseListener {
     public void onBuyItemAnswerFalse(HashMap<String, Object> data);
}
