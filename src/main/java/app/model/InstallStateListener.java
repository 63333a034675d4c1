package app.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.example.sovran.ui.account.SovnetMain;
import com.google.android.material.snackbar.BaseTransientBottomBar$c;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.snackbar.i_2;
import com.google.android.play.core.install.InstallState;
import com.sovran.sov.R;

/**
 * Reacts to install-state updates from the Play Core update flow; the update object is cast to
 * InstallState, so any other type fails with a ClassCastException.
 */
public final class InstallStateListener implements p4.a {
   public final SovnetMain mainActivity;

   public InstallStateListener(SovnetMain mainActivity) {
      this.mainActivity = mainActivity;
   }

   @Override
   public final void a(Object update) {
      InstallState state = (InstallState)update;
      SovnetMain main = this.mainActivity;
      int defaultFlag = SovnetMain.DEFAULT_FLAG;
      int status = state.c();
      // Status 11 gets an indefinite snackbar with an Install action, status 4 hands the presenter
      // to the session, and any other status only shows a long toast with the raw number.
      if (status == 11) {
         View view = main.findViewById(android.R.id.content).getRootView();
         int[] styleAttrs = Snackbar.t;
         ViewGroup parent = null;

         // climbs the view tree looking for a parent the snackbar can attach to
         while(true) {
            if (view instanceof CoordinatorLayout) {
               parent = (ViewGroup)view;
               break;
            }

            if (view instanceof FrameLayout) {
               if (view.getId() == android.R.id.content) {
                  parent = (ViewGroup)view;
                  break;
               }

               parent = (ViewGroup)view;
            }

            if (view != null) {
               ViewParent viewParent = view.getParent();
               if (viewParent instanceof View) {
                  view = (View)viewParent;
               } else {
                  view = null;
               }
            }

            // The walk ends when the parent chain leaves the View hierarchy, so parent is the last
            // FrameLayout seen or null.
            if (view == null) {
               break;
            }
         }

         if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
         } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            Context context = parent.getContext();
            int[] contentAttrs = Snackbar.t;
            TypedArray styled = context.obtainStyledAttributes(contentAttrs);
            // A resource id of -1 means the theme lacks the first attribute of Snackbar.t, which
            // selects the older design layout over the material one.
            int resourceId = styled.getResourceId(0, -1);
            styled.recycle();

            int layoutId;
            if (resourceId != -1) {
               layoutId = R.layout.mtrl_layout_snackbar_include;
            } else {
               layoutId = R.layout.design_layout_snackbar_include;
            }

            // Inflated with attachToRoot false so the snackbar itself decides when to add the
            // content to the parent.
            SnackbarContentLayout content = (SnackbarContentLayout)inflater.inflate(layoutId, parent, false);
            Snackbar snackbar = new Snackbar(parent, content, content);
            String message = "New app is ready!";
            ((SnackbarContentLayout)snackbar.c.getChildAt(0)).getMessageView().setText(message);
            // A duration of -2 keeps the snackbar up until it is dismissed or replaced.
            snackbar.e = -2;
            ActionClickListener installListener = new ActionClickListener(main);
            Button actionView = ((SnackbarContentLayout)snackbar.c.getChildAt(0)).getActionView();
            String actionText = "Install";
            // The action text is a non-empty literal, so only the first branch runs here.
            if (!TextUtils.isEmpty(actionText)) {
               snackbar.s = true;
               actionView.setVisibility(0);
               actionView.setText(actionText);
               actionView.setOnClickListener(new e4.i_2(snackbar, installListener));
            } else {
               actionView.setVisibility(8);
               actionView.setOnClickListener((View.OnClickListener)null);
               snackbar.s = false;
            }

            int color = main.getResources().getColor(R.color.sovDark);
            ((SnackbarContentLayout)snackbar.c.getChildAt(0)).getActionView().setTextColor(color);

            // shows the snackbar through the snackbar manager
            i_2 manager = i_2.b();
            int duration = snackbar.f();
            BaseTransientBottomBar$c callback = snackbar.m;
            Object lock = manager.a;
            // All queue changes happen under the manager lock so the current and next entries stay
            // consistent.
            synchronized(lock) {
               // If this callback is already showing, only its duration is refreshed and its
               // timeout rescheduled.
               if (manager.c(callback)) {
                  i_2.c_2 current = manager.c;
                  current.b = duration;
                  manager.b.removeCallbacksAndMessages(current);
                  manager.f(manager.c);
               } else {
                  i_2.c_2 next = manager.d;
                  // A pending entry for the same callback is reused rather than queued twice.
                  if (next != null && callback != null && next.a.get() == callback) {
                     manager.d.b = duration;
                  } else {
                     manager.d = new i_2.c_2(duration, callback);
                  }

                  i_2.c_2 current = manager.c;
                  // The pending entry is promoted only when nothing is showing or the current one
                  // cannot be dismissed; a cleared callback drops it again.
                  if (current == null || !manager.a(current, 4)) {
                     manager.c = null;
                     i_2.c_2 pending = manager.d;
                     if (pending != null) {
                        manager.c = pending;
                        manager.d = null;
                        i_2.b_2 pendingCallback = pending.a.get();
                        if (pendingCallback != null) {
                           pendingCallback.a();
                        } else {
                           manager.c = null;
                        }
                     }
                  }
               }
               return;
            }
         }
      } else if (state.c() == 4) {
         // The session may be null, in which case status 4 does nothing.
         i4.b_2 updateManager = main.session;
         if (updateManager != null) {
            updateManager.a(main.presenter);
         }
      } else {
         Context context = main.getApplicationContext();
         StringBuilder text = new StringBuilder();
         text.append("InstallStateUpdatedListener: state: ");
         text.append(state.c());
         Toast.makeText(context, text.toString(), 1).show();
      }
   }
}
