package vn.synovo.gamedt.interfaces;

/**
 * Result callback: query key, status, error text and a result Object. TableRatingsFragment casts
 * that Object to a HashMap.
 */
public interface OnLoadDataCompleteListener {
    void onLoadDataComplete(String keyQuery,String status, String error,Object objectData);
}
