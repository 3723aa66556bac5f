/*
 * Shows an AlertDialog with a fixed title and terms text, with one button that accepts and one
 * that cancels. The host registers its callback through setOnAcceptPurviewListener, and that
 * callback is only reached from the accept button. A fragment instance created anew starts with no
 * listener, so accepting then only closes the dialog.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * The terms of use shown before registering. "Đồng ý" tells the listener and closes the dialog;
 * "Hủy" only closes it.
 */
public class PurviewDialog extends DialogFragment {
    /**
     * The terms are fixed text in the code and are shown as the dialog message; each "\n\n" pair
     * leaves a blank line between the numbered items.
     */
    private static final String TEXT_PURVIEW = "Khi đăng ký tài khoản, bạn đồng ý:\n\n"
            + "1. Cung cấp thông tin cá nhân chính xác và chịu trách nhiệm về tài khoản của mình.\n\n"
            + "2. Không dùng phần mềm hay bất kỳ cách gian lận nào khi tham gia cuộc thi.\n\n"
            + "3. Cú đã mua hoặc được tặng chỉ dùng trong trò chơi, không quy đổi thành tiền.\n\n"
            + "4. Tài khoản vi phạm các điều trên có thể bị khóa mà không cần báo trước.";

    /**
     * Null until setOnAcceptPurviewListener is called; the accept button checks it before use.
     */
    private OnAcceptPurviewListener onAcceptPurviewListener;

    public interface OnAcceptPurviewListener {
        void onAcceptPurview();
    }

    public void setOnAcceptPurviewListener(OnAcceptPurviewListener onAcceptPurviewListener) {
        this.onAcceptPurviewListener = onAcceptPurviewListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Điều khoản sử dụng");
        builder.setMessage(TEXT_PURVIEW);
        builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is called first, and only then does the dialog close.
                if (onAcceptPurviewListener != null) {
                    onAcceptPurviewListener.onAcceptPurview();
                }
                // This is the DialogFragment's dismiss(), not the Dialog's, so the fragment is
                // removed together with its dialog.
                dismiss();
            }
        });
        builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
