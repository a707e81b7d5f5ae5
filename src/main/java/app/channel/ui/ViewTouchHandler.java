package app.channel.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.galreno.smart.sumahodeusen.app.LoginActivity;
import com.galreno.smart.sumahodeusen.view.OffTimerView;

import app.widget.PopupHost;

public final class ViewTouchHandler implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public ViewTouchHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                // Consumes ACTION_DOWN, since returning false there stops the rest of the
                // gesture from arriving. ACTION_UP flips the switch opposite to the current
                // timer state. Other actions pass through.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                }
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                OffTimerView offTimerView = (OffTimerView) this.target;
                if (offTimerView.repeatEnabled) {
                    offTimerView.repeatToggle.setChecked(false);
                } else {
                    offTimerView.repeatToggle.setChecked(true);
                }
                return true;
            case 1:
                int action = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                PopupHost popupHost = (PopupHost) this.target;
                // A press inside the bounds of the showing popup schedules resizeTask after 250
                // ms. A release removes it, so only a hold of at least 250 ms lets it run.
                // Returning false lets the touch continue to the view.
                if (action == MotionEvent.ACTION_DOWN && popupHost.popup != null && popupHost.popup.isShowing() && x >= 0 && x < popupHost.popup.getWidth() && y >= 0 && y < popupHost.popup.getHeight()) {
                    popupHost.handler.postDelayed(popupHost.resizeTask, 250);
                }
                if (action == MotionEvent.ACTION_UP) {
                    popupHost.handler.removeCallbacks(popupHost.resizeTask);
                }
                return false;
            default:
                // Only the release (ACTION_UP) opens the page; the other events of the tap are
                // consumed so the release arrives.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://service.example/contract_i/"));
                // setFlags replaces any flags already on the intent rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((LoginActivity) this.target).startActivity(intent);
                return true;
        }
    }
}
