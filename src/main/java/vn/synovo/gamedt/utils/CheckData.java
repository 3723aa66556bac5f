package vn.synovo.gamedt.utils;

import android.text.Html;

import org.json.JSONObject;

public class CheckData {
	/**
	 * @param mStringRoot Chuỗi gốc
	 * @param mStringDefault Chuỗi mặc định khi chuỗi gốc bằng rỗng
	 * @return Trả về kiểu String
	 */
	public static String checkString(String mStringRoot,String mStringDefault){
		String relust;
		// Null, empty and the literal text "null" all fall back to the default; null is caught
		// before mStringRoot.equals is reached.
		if("".equals(mStringRoot) || mStringRoot == null || mStringRoot.equals("null"))
			relust = mStringDefault;
		else 
			relust = mStringRoot;
		return relust;		
	}
	/**
	 * Only these eleven characters count as punctuation; others such as '.' or '?' do not.
	 */
	static final char[] PUNCTUATIONS = { 
		'!', '#', '%', '^', '&', '*',   '(', ')', '-',';', ','
			};

	public static boolean isPunc(char c) {
		for (int i = 0; i < PUNCTUATIONS.length; i++) {
			if (c == PUNCTUATIONS[i])
				return true;
		}
		return false;
	}
	static final char[] DIGITS = {
		'0', '1', '2', '3', '4', '5',	'6', '7', '8', '9'
		};

	/**
	 * Matches only ASCII 0-9, unlike Character.isDigit.
	 */
	public static boolean isDigit(char c) {
		for (int i = 0; i < DIGITS.length; i++) {
			if (c == DIGITS[i])
				return true;
		}
		return false;
	}
	/**Kiểm tra chuoi và kết quả trả về đã được loại bỏ thẻ html
	 * @param stringHTM
	 * @return kết quả được chuyển đổi từ html sang
	 */
	public static String checkStringHTML(String stringHTM){
		return  Html.fromHtml(stringHTM).toString();
	}
	/**Kiểm tra xem trong Object có giá trị này không
	 * @param objectCheck Object cần kiểm tra
	 * @param key key cần tìm
	 * @param valueDefault Giá trị sẽ thay thế khi không tìm thấy
	 * @return	Giá trị sau cùng 
	 */
	public static Object checkKeyJSONObject(JSONObject objectCheck , String key,Object valueDefault){
		// Returns the default when the key is absent or reading it throws; a key holding JSON null
		// returns JSONObject.NULL rather than the default.
		Object value = valueDefault;
		try {
			if(objectCheck.has(key))
				value = objectCheck.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	/**Kiểm tra xem đối tượng u quản có bị lỗi bằng cách
	 * @param objectDataRespont Object cần kiểm tra
	 * @return true nếu lỗi xảy ra
	 */
	public static boolean checkTokenUserMissing(Object objectDataRespont){
		boolean tokenIsMissing =false;
		try {
			// Only an Integer response counts as a missing token; any other type, including null,
			// does not.
			if(objectDataRespont instanceof Integer){
				tokenIsMissing=true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			tokenIsMissing = true;
		}
		return tokenIsMissing;
	}
}
