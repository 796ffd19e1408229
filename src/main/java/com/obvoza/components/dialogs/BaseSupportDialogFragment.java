package com.obvoza.components.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;

import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;
import com.obvoza.common.robo.ExRoboSupportDialogFragment;

/**
 * Dialog implementation that contains all dialog structure, leaving only the
 * dialog content to be provided by implementors.
 * <p>
 * Dialog actions are delivered to an attached <b>{@linkplain OnSupportDialogActionListener}</b>
 * 
 */
public abstract class BaseSupportDialogFragment extends ExRoboSupportDialogFragment implements View.OnClickListener {

    /**
     * Id of the right-hand button. Subclasses compare clicks against it to detect the confirming
     * action.
     */
    public static final int defaultButtonId = Ids.btnDialogRight;

    /** Dialog's header view stub */
    protected ViewStub headerStub;

    /** Dialog's content view stub */
    protected ViewStub contentStub;

    /** Dialog's footer view stub */
    protected ViewStub footerStub;

    /** Dialog's button referenced for click handling */
    protected Button closeButton, rightButton;

    /** Listener for all button-clicks */
    protected OnSupportDialogActionListener listener;

    /** Stores attached data to be sent to listener upon action taken */
    protected Bundle resultBundle;

    /**
     * Main dialog creation method <br/>
     * Uses {@linkplain Layouts#dialog_base} in order to create the dialog<br/>
     * Deriving classes should provide their content by overriding the methods:
     * <ol>
     * <li>{@link #setupHeader(ViewStub)} for Title View (Optional)</li>
     * <li>{@link #setupContent(ViewStub)} for main View</li>
     * <li>{@link #setupFooter(ViewStub)} for buttons View (Optional) default is close
     * button</li>
     * </ol>
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity());
        // Must be requested before setContentView, because the platform rejects window features
        // added after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches are both ignored, leaving the buttons as the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View v = getActivity().getLayoutInflater().inflate(Layouts.dialog_base, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // All three stubs are inflated before the view becomes the dialog content.
        initViews(v);
        dialog.setContentView(v);

        // Set dialog width
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    /**
     * Creates the dialog's views and assigns default content.
     * 
     * @param dialogView
     */
    private void initViews(View dialogView) {
        // Find stubs
        headerStub = findView(dialogView, Ids.dialog_base_header);

        // Setup header stub
        setupHeader(headerStub);

        // Setup content stub
        contentStub = findView(dialogView, Ids.dialog_base_content);
        // Header, then content, then footer. A ViewStub can inflate only once, so an override must
        // not inflate its stub twice.
        setupContent(contentStub);

        // Setup footer stub
        footerStub = findView(dialogView, Ids.dialog_base_footer);
        setupFooter(footerStub);
    }

    /**
     * Provides header view of an existing dialog
     * @param stub
     */
    protected void setupHeader(ViewStub stub)
    {
        stub.setLayoutResource(Layouts.dialog_checkpoint_title);
        stub.inflate();
    }

    /**
     * Provides content view of an existing dialog
     * @param stub
     */
    protected abstract void setupContent(ViewStub stub);

    /**
     * Provides the action footer buttons
     * 
     * @param stub
     */
    protected void setupFooter(ViewStub stub) {
        stub.setLayoutResource(Layouts.dialog_single_button);
        View footerView = stub.inflate();
        closeButton = findView(footerView, Ids.btnDialogClose);
        closeButton.setOnClickListener(this);
    }

    /**
     * Only forwards the click to the listener and never dismisses. resultBundle is null unless a
     * subclass assigns it.
     */
    @Override
    public void onClick(View v)
    {
        if (listener != null) {
            listener.onDialogAction(this, v.getId(), resultBundle);
        }
    }

    /**
     * Sets the action's listener to be used
     * 
     * @param listener
     */
    public void setListener(OnSupportDialogActionListener listener) {
        this.listener = listener;
    }

    /**
     * The cast is unchecked: a mismatched target type fails with ClassCastException where the
     * result is assigned.
     */
    protected <T extends View> T findView(View view, int id)
    {
        return (T) view.findViewById(id);
    }
}
