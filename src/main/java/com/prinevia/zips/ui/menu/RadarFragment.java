/*
 * Draws a radar screen for the current network: a sweep view turns once every five seconds, and
 * each active threat appears as a pair of spinning icons on a ring around the centre. Sticky
 * ThreatEvent and NetworkEvent deliveries on the main thread go to handleRadarState, which either
 * empties the radar or rebuilds the points. The sweep animator hands its fraction to every point,
 * so each point pulses once per turn as the sweep passes it. Tapping a point shows its threat in
 * the detail panel, and events arrive only between onResume and onPause.
 */
package com.prinevia.zips.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.NetworkEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.ui.util.ExpandableTextView;
import com.prinevia.zips.ui.util.NetworkStatusHelper;
import com.prinevia.zips.ui.util.TextFormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadarFragment extends BaseFragment{
   /**
    * Parent of every point icon. The no-Wi-Fi path empties it with removeAllViews, while a refresh
    * removes only the icons of the points it knows.
    */
   private FrameLayout pointsHolder;
   private View spinner;
   private View detailContainer;
   private ExpandableTextView detailText;
   private TextView detailTitle;
   /**
    * Points currently drawn. The sweep listeners walk this list on every frame, so it is rebuilt
    * or replaced rather than left holding points whose icons are gone.
    */
   private List<RadarPoint> points = new ArrayList<>();

   @Override
   public CharSequence getTitle(Context context){

      return context.getString(R.string.network_monitor);
   }

   // No-op logger; messages are discarded
   static void log(String message, Object... args){
   }


   private void refreshThreats(final ThreatEvent event){
      // The rebuild is posted to the holder's queue, so it runs later on the main thread, after
      // work already queued for that view. attachToLayout reads the holder's width and height at
      // that moment.
      pointsHolder.post(new Runnable(){
         @Override
         public void run(){
            final List<Threat> radarThreats = new ArrayList<>(event.getThreat().getNetworkClassification().getActiveThreats());

            log("radarThreats: " + radarThreats.size());

            // Old icons are removed before the list is cleared, because after clear() their
            // references are lost and they would stay on screen.
            for(RadarPoint rp: points){
               pointsHolder.removeView(rp.primaryIcon);
               pointsHolder.removeView(rp.secondaryIcon);
            }
            points.clear();

            for(Threat threat: radarThreats){
               RadarPoint point = new RadarPoint(threat);
               points.add(point);

               point.attachToLayout(pointsHolder);
            }
            // Each threat adds two icons, so with any threat the first one fills the panel; with
            // none the panel is hidden.
            if (pointsHolder.getChildCount() > 0) {
               showThreatDetail(radarThreats.get(0));
            } else {
               hideThreatDetail();
            }

         }
      });
   }

   private void showThreatDetail(Threat threat){
      detailContainer.setVisibility(View.VISIBLE);
      detailTitle.setText(TextFormatUtil.capitalizeWords(threat.getHumanThreatName()));
      detailText.setText(threat.getHumanThreatSummary().toString());
   }

   /**
    * Last two digits of the attack time as a fraction: 12345 gives 45 / 100 = 0.45, and the
    * three-digit version below gives 345 / 1000 = 0.345. For a non-negative time both lie in [0,
    * 1).
    */
   private static float getAttackFraction100(Threat threat){
      return (threat.getAttackTime() % 100) / 100.0f;
   }

   private static float getAttackFraction1000(Threat threat){
      return (threat.getAttackTime() % 1000) / 1000.0f;
   }


   private void hideThreatDetail(){
      detailContainer.setVisibility(View.INVISIBLE);
   }

   private void startSpinAnimation(){

      // One full turn every 5000 ms, repeated without end. The linear interpolator keeps the
      // animated fraction proportional to the angle, which the point phases rely on.
      ObjectAnimator animator = ObjectAnimator.ofFloat(spinner, "rotation", 0f, 360f);
      animator.setDuration(5000);
      animator.setRepeatCount(ObjectAnimator.INFINITE);
      animator.setInterpolator(new LinearInterpolator());
      animator.addUpdateListener(new ObjectAnimator.AnimatorUpdateListener(){
         @Override
         public void onAnimationUpdate(ValueAnimator animation){
            float fraction = animation.getAnimatedFraction();
            for(RadarPoint rp: points){
               rp.updateProgress(fraction);
            }

         }
      });
      animator.addListener(new Animator.AnimatorListener(){

         @Override
         public void onAnimationStart(Animator animation){

         }

         @Override
         public void onAnimationEnd(Animator animation){

         }

         @Override
         public void onAnimationCancel(Animator animation){

         }

         // Each repeat starts a new turn, so clearing every point's flag lets it pulse again on
         // this turn.
         @Override
         public void onAnimationRepeat(Animator animation){
            // recycle all the points
            for (RadarPoint rp: points) {
               rp.reset();
            }
         }
      });
      animator.start();
   }


   public RadarFragment(){
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
      View rv = inflater.inflate(R.layout.radar, container, false);

      pointsHolder = (FrameLayout)rv.findViewById(R.id.radar_points_holder);

      spinner = rv.findViewById(R.id.radar_spinning);
      spinner.setDrawingCacheEnabled(true);
      startSpinAnimation();

      detailContainer = rv.findViewById(R.id.radar_detail_container);
      detailText = rv.findViewById(R.id.radar_detail_text);
      detailText.setLineLimits(10, 20);
      detailText.setMinimizedIndicator(rv.findViewById(R.id.more_indicator));
      detailText.setOnExpandViewClick(rv.findViewById(R.id.radar_detail_container));
      detailTitle = rv.findViewById(R.id.radar_detail_title_text);

      // Starts GONE so the panel takes no room until a threat is shown. hideThreatDetail later
      // uses INVISIBLE, which keeps its space.
      detailContainer.setVisibility(View.GONE);
      return rv;
   }


    /**
     * Being sticky, the last posted ThreatEvent is delivered again on each register in onResume,
     * so the radar redraws on return.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(final ThreatEvent event) {
        log("onEvent:" + event.toString());
        handleRadarState(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(final NetworkEvent event) {
        log("onEvent:" + event.toString());
        // A network change redraws the radar from the last sticky ThreatEvent. If none has been
        // posted yet, this passes null, and a connected Wi-Fi leaves the radar as it is.
        ThreatEvent threatEvent = (ThreatEvent) EventPoster.getSticky(ThreatEvent.class);
        handleRadarState(threatEvent);
    }

    /**
     * Without a Wi-Fi connection the radar is emptied immediately. Otherwise the points are
     * rebuilt from the event, when there is one, on the next frame.
     */
    private void handleRadarState(ThreatEvent event) {
        if (!NetworkStatusHelper.isWifiConnected()) {
            hideThreatDetail();
            // A new empty list is assigned alongside removeAllViews, so the sweep listeners stop
            // touching the removed points.
            points = new ArrayList<>();
            pointsHolder.removeAllViews();
        } else if (event != null) {
            refreshThreats(event);
        }
    }

    @Override
   public void onStart(){
      super.onStart();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Paired with register in onResume, so events reach the fragment only while it is resumed.
      EventPoster.unregister(this);
   }

   @Override
   public void onResume() {
      super.onResume();
      EventPoster.register(this);
   }

   /**
    * One threat drawn as two stacked icons. phase sets both its angle and the moment in each turn
    * when it pulses. radius sets its distance from the centre as a share of half the shorter side.
    */
   private class RadarPoint implements View.OnClickListener{
      private Threat threat;
      private ImageView primaryIcon;
      private ImageView secondaryIcon;
      private float phase;
      private float radius;
      private boolean animated;

      RadarPoint(Threat threat){
         this.threat = threat;
         // Phase lies in [0.5, 1): attack time 12345 gives 0.345 / 2 + 0.5 = 0.6725 of a turn.
         phase = getAttackFraction1000(threat) / 2 + 0.5f;
         // Critical threats sit on the inner band [0.3, 0.5) and all others on the outer band
         // [0.6, 0.8). For a critical threat, 12345 gives 0.45 * 0.2 + 0.3 = 0.39.
         radius = getAttackFraction100(threat) * 0.2f;
         radius += (threat.getThreatSeverity() == ThreatSeverity.CRITICAL) ?
               0.3 : 0.6;

         animated = false;
      }

      void attachToLayout(FrameLayout rootView){

         log("attachToView: " + threat.getThreatSeverity());

         primaryIcon = new ImageView(rootView.getContext());
         primaryIcon.setScaleType(ImageView.ScaleType.CENTER);
         secondaryIcon = new ImageView(rootView.getContext());
         secondaryIcon.setScaleType(ImageView.ScaleType.CENTER);

         if(threat.getThreatSeverity() == ThreatSeverity.CRITICAL){
            primaryIcon.setImageResource(R.drawable.asset_node_critical);
            secondaryIcon.setImageResource(R.drawable.asset_node_critical);
         }else if(threat.getThreatSeverity() == ThreatSeverity.IMPORTANT){
            primaryIcon.setImageResource(R.drawable.asset_node_low);
            secondaryIcon.setImageResource(R.drawable.asset_node_low);
         }else{
            primaryIcon.setImageResource(R.drawable.asset_node_site);
            secondaryIcon.setImageResource(R.drawable.asset_node_site);
         }
         primaryIcon.setOnClickListener(this);
         secondaryIcon.setOnClickListener(this);


         float w = rootView.getWidth();
         float h = rootView.getHeight();
         // d is the shorter side, so the ring fits inside the holder whatever its shape.
         float d = w > h ? h : w;

         double xp = phase * Math.PI * 2;  //convert phase fraction to rads
         // Worked example: a 1000 x 800 holder gives d = 800, and phase 0.6725 is about 4.225 rad.
         // With radius 0.39 this lands near x = 500 - 73 = 427 and y = 400 - 138 = 262, above and
         // left of centre, since screen y grows downward.
         double x = w / 2 + radius * Math.cos(xp) * d / 2;
         double y = h / 2 + radius * Math.sin(xp) * d / 2;

         // A 200 x 200 box offset by half its size, so the icon's centre sits on (x, y). Both
         // icons share these params and so overlap.
         FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(200, 200);
         lp.topMargin = (int)y - 100;
         lp.leftMargin = (int)x - 100;
         rootView.addView(primaryIcon, lp);
         rootView.addView(secondaryIcon, lp);

         ObjectAnimator animator1 = ObjectAnimator.ofFloat(primaryIcon, "rotationX", 0f, 360f);
         animator1.setDuration(1800);
         animator1.setRepeatCount(ObjectAnimator.INFINITE);
         animator1.setInterpolator(new LinearInterpolator());
         animator1.start();

         // The second icon turns about Y starting at -90 degrees, a quarter turn apart from the
         // first. Both take 1.8 s per turn and repeat without end.
         ObjectAnimator animator2 = ObjectAnimator.ofFloat(secondaryIcon, "rotationY", -90f, 270f);
         animator2.setDuration(1800);
         animator2.setRepeatCount(ObjectAnimator.INFINITE);
         animator2.setInterpolator(new LinearInterpolator());
         animator2.start();

      }

      void reset(){
         animated = false;
      }

      void updateProgress(float fraction){

         // The flag makes the pulse fire at most once per turn, until reset() clears it on the
         // next repeat.
         if(animated){
            return;
         }

         // Since phase is at least 0.5, every pulse happens in the second half of a sweep turn.
         if(fraction > phase){
            playPulse();
            animated = true;
         }
      }

      private void playPulse(){
         // Both icons grow to 3.5 times their size and shrink back to normal, together, over 250
         // ms.
         ObjectAnimator animator1X = ObjectAnimator.ofFloat(primaryIcon, "scaleX", 1, 3.5f, 2.5f, 1.5f, 1);
         ObjectAnimator animator1Y = ObjectAnimator.ofFloat(primaryIcon, "scaleY", 1, 3.5f, 2.5f, 1.5f, 1);
         ObjectAnimator animator2X = ObjectAnimator.ofFloat(secondaryIcon, "scaleX", 1, 3.5f, 2.5f, 1.5f, 1);
         ObjectAnimator animator2Y = ObjectAnimator.ofFloat(secondaryIcon, "scaleY", 1, 3.5f, 2.5f, 1.5f, 1);

         AnimatorSet animatorSet = new AnimatorSet();
         animatorSet.setDuration(250);
         animatorSet.play(animator1X).with(animator1Y).with(animator2X).with(animator2Y);
         animatorSet.start();
      }

      @Override
      public void onClick(View v){

         v.post(new Runnable(){
            @Override
            public void run(){
               showThreatDetail(threat);
            }
         });
      }
      final RadarFragment getOuter() {
         return RadarFragment.this;
      }
   }

}
