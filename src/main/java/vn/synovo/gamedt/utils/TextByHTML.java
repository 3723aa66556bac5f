package vn.synovo.gamedt.utils;

import android.text.Html;
import android.text.Spanned;

public class TextByHTML {
	/**Thiết lập màu cho Textview trên Actionbar
	 * @param textActionbar Nội dung text cần thiết lập dạng
	 */
	public static  Spanned  setTextActionbar(String textActionbar){
		// Wraps the text in a white font tag. The text is inserted as is, so any HTML in it is
		// read as markup.
		return Html.fromHtml("<font color=\"#FFFFFF\">"+textActionbar+"</font>");
	}
	/**
	 * @param textContent Nội dung text cần thiết lập màu
	 * @param colorHex màu (color hex value)
	 * @return
	 */
	public static Spanned  setTextWhithColor(String textContent,String colorHex){
		// colorHex must be a colour Html.fromHtml accepts, e.g. "#FF0000".
		return Html.fromHtml("<font color=\""+colorHex+"\">"+textContent+"</font>");
	}
}
