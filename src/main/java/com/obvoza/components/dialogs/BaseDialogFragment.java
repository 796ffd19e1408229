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
import com.obvoza.common.robo.ExRoboDialogFragment;

/**
 * Dialog implementation that contains all dialog structure, leaving only the
 * dialog content to be provided by implementors.
 * <p>
 * Dialog actions are delivered to an attached <b>{@linkplain OnDialogActionListener}</b>
 *
 */
public abstract class BaseDialogFragment extends ExRoboDialogFragment implements View.OnClickListener {

    /**
     * Id of the right-hand button. Subclasses compare clicks against it to spot the confirming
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
    protected OnDialogActionListener listener;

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
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither back nor an outside touch closes the dialog, so only the buttons can end it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View v = getActivity().getLayoutInflater().inflate(Layouts.dialog_base, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stubs are filled before the view becomes the dialog content.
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
        // Order is header, content, footer. A ViewStub inflates only once, so each override must
        // inflate its stub at most once.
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
     * Only notifies the listener and leaves the dialog open unless a subclass dismisses it.
     * resultBundle stays null unless a subclass fills it.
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
    public void setListener(OnDialogActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unchecked cast: the caller's declared type must match the view, or a ClassCastException is
     * thrown at the assignment.
     */
    protected <T extends View> T findView(View view, int id)
    {
        return (T) view.findViewById(id);
    }
}
