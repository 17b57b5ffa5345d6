/*
 * Animates a panel opening or closing on the handler's looper by resizing a top and a bottom
 * spacer view and scrolling a ScrollView. startTransition records the starting scroll and top
 * height, clears queued messages and posts one message. handleMessage then runs one setup pass,
 * followed by ten frames about 10 ms apart, each passing step/10 to expandFrame or collapseFrame.
 * animating stays true until a collapse's last frame or until an expand's fade-in ends.
 */
package app.image;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ExpandHandler extends Handler {
	private int viewHeight;
	/**
	 * Reset to 0 per transition and pre-incremented per frame, giving fractions 0.1 to 1.0; 10/10f
	 * equals 1f exactly, which the frame methods test for.
	 */
	private int step = 10;
	private boolean animating = false;
	private boolean pending = false;
	private int scrollStart;
	private AlphaAnimation fadeAnimation;
	
	private static class ExpandParams {
    LinearLayout layout;
    int height;
    boolean expanding;
    ScrollView scroll;
    View topView;
    View bottomView;
    float ratio; 
    
    ExpandParams(LinearLayout layout, int height, ScrollView scroll, float ratio, 
                 View topView, View bottomView, boolean expanding) {
      this.layout = layout;
      this.height = height;
      this.scroll = scroll;
      this.ratio = ratio;
      this.topView = topView;
      this.bottomView = bottomView;
      this.expanding = expanding;
    }
  }
	
	public ExpandHandler(Looper looper) {
		super(looper);
		fadeAnimation = new AlphaAnimation(0f, 1f);
	}
	
  /**
   * Here ratio is a scroll distance added to scrollStart. bottomView grows to height*fraction
   * while topView shrinks from viewHeight+height to viewHeight; with height 200 and viewHeight
   * 400, fraction 0.5 gives bottom 100 and top 500. The final frame sets bottom to 1 and gives the
   * layout its full height.
   */
  private void expandFrame(ExpandParams params, float fraction) {
    params.scroll.scrollTo(0, (int)(scrollStart + params.ratio * fraction));

    if (fraction == 1f) {
      params.bottomView.getLayoutParams().height = 1;
      params.bottomView.requestLayout();
      
      params.layout.getLayoutParams().height = params.height;
      params.layout.requestLayout();
      
    } else {
      params.bottomView.getLayoutParams().height = (int)(params.height * fraction);
      params.bottomView.requestLayout();
    }
    
    params.topView.getLayoutParams().height = (int)(viewHeight + (params.height - params.height * fraction));
    params.topView.requestLayout();
  }
	
  /**
   * Here ratio is the target scroll Y, reached linearly from scrollStart; topView grows by
   * height*fraction and snaps back to viewHeight at the end, while bottomView shrinks from height
   * to 0. When the scroll already sits at the target, only bottomView changes.
   */
  private void collapseFrame(ExpandParams params, float fraction) {
    if (scrollStart != params.ratio) {
      int yPos = (int)(scrollStart - (scrollStart - params.ratio) * fraction);
      params.scroll.scrollTo(0, yPos);

      if (fraction == 1f) {
        params.topView.getLayoutParams().height = viewHeight;
        params.topView.requestLayout();
      } else {
        params.topView.getLayoutParams().height = (int)(viewHeight + params.height * fraction);
        params.topView.requestLayout();
      }
    }
    
    params.bottomView.getLayoutParams().height = (int)(params.height - params.height * fraction);
    params.bottomView.requestLayout();
  }
  
  private void applyFrame(ExpandParams params, float fraction) {
    if (params.expanding) {
      expandFrame(params, fraction);
    } else {
      collapseFrame(params, fraction);
    }
  }
  
  private void cancelPending() {
    // A null token removes every queued message, so frames left over from a previous transition
    // stop.
    removeCallbacksAndMessages(null);
  }

  public boolean isAnimating() {
    return animating;
  }

	public void startTransition(final LinearLayout layout, int height, ScrollView scroll, float ratio, 
			           			      View topView, View bottomView, boolean expanding) {
		animating = true;
		pending = true;
		scrollStart = scroll.getScrollY();
    cancelPending();
		
		Message msg = Message.obtain();
		// Captured before the setup pass resizes topView.
		viewHeight = topView.getHeight();
		msg.obj = new ExpandParams(layout, height, scroll, ratio, topView, bottomView, expanding);
		
		fadeAnimation.setDuration(300);
		fadeAnimation.setStartOffset(300);
		// The animation object is shared, so each call replaces its listener.
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layout.setVisibility(View.VISIBLE);
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
		});
		
		step = 0;
		sendMessageDelayed(msg, 0);
	}

	@Override
	public void handleMessage(Message msg) {
		ExpandParams params = (ExpandParams) msg.obj;
		// Setup pass: hides the layout at height 1 and pre-sizes the spacer that will absorb the
		// height change.
		if (pending) {
			params.layout.setVisibility(View.INVISIBLE);
			params.layout.getLayoutParams().height = 1;
			params.layout.requestLayout();
			
			pending = false;
			if (params.expanding) {
			  params.topView.getLayoutParams().height = viewHeight + params.height;
			  params.topView.requestLayout();
			} else {
			  params.bottomView.getLayoutParams().height = params.height;
			  params.bottomView.requestLayout();			  
			}
			
      Message msg1 = Message.obtain();
      msg1.what = msg.what;
      msg1.obj = params;
      sendMessageDelayed(msg1, 0);

		} else {
		  applyFrame(params, ++step / 10f);
			if (step < 10) {
				Message msg1 = Message.obtain();
				msg1.what = msg.what;
				msg1.obj = params;
				sendMessageDelayed(msg1, 10);
			} else {
				if (params.expanding) {
          params.layout.setVisibility(View.INVISIBLE);
          
          params.layout.startAnimation(fadeAnimation);
          
				} else {
				  animating = false;
				}
			}
		}
	}
}
