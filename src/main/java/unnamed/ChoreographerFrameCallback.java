/*
 * Steps spring animations once per Choreographer frame. It reads the shared ChoreographerState
 * from the scheduler's holder, advances every registered SpringAnimator by the time since its
 * previous frame, and sets the clamped value on its property. An animation that settles is removed
 * by nulling its slot and flagging cleanup, so indices stay stable during the loop, and the nulls
 * are compacted afterwards. If callbacks remain, another frame is requested through the state's
 * FrameScheduler.
 */
package unnamed;

import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

public final class ChoreographerFrameCallback implements Choreographer.FrameCallback {
   public final FrameScheduler scheduler;

   public ChoreographerFrameCallback(FrameScheduler scheduler) {
      this.scheduler = scheduler;
   }

   @Override
   public final void doFrame(long frameTimeNanos) {
      ReferenceHolder holder = (ReferenceHolder) this.scheduler.holder;
      ((ChoreographerState) holder.value).frameTime = SystemClock.uptimeMillis();
      ChoreographerState state = (ChoreographerState) holder.value;
      long frameTime = state.frameTime;
      long now = SystemClock.uptimeMillis();
      int index = 0;
      ArrayList callbacks;
      // The loop reads callbacks.size() again on each pass, so entries added during this frame are
      // processed in the same frame.
      while (true) {
         callbacks = state.callbacks;
         if (index >= callbacks.size()) {
            break;
         }
         Animation callback = (Animation) callbacks.get(index);
         // Null entries are slots of animations that were already removed and are waiting for
         // cleanup.
         process: {
            if (callback != null) {
               TimeMap times = state.times;
               Long startAt = (Long) times.get(callback);
               if (startAt != null) {
                  // Still delayed: skip this callback for the current frame
                  if (startAt >= now) {
                     break process;
                  }
                  // Once its delay has passed, the entry is dropped from times so it is not
                  // checked again.
                  times.remove(callback);
               }
               SpringAnimator animator = (SpringAnimator) callback;
               long startTime = animator.startTime;
               // A startTime of 0 marks the first frame: the time is recorded and the current
               // value applied, but no step is taken.
               if (startTime == 0L) {
                  animator.startTime = frameTime;
                  animator.setPropertyValue(animator.value);
               } else {
                  // Example: a previous frame at 1000 ms and this frame at 1016 ms give a
                  // deltaTime of 16, and startTime becomes 1016 for the next frame.
                  long deltaTime = frameTime - startTime;
                  animator.startTime = frameTime;
                  int finished;
                  // With pendingStart, the animation jumps straight to the target, after a pending
                  // target replaces finalPosition, and finishes in this frame.
                  if (animator.pendingStart) {
                     float pendingTarget = animator.pendingTarget;
                     if (pendingTarget != Float.MAX_VALUE) {
                        animator.spring.finalPosition = pendingTarget;
                        animator.pendingTarget = Float.MAX_VALUE;
                     }
                     animator.value = (float) animator.spring.finalPosition;
                     animator.velocity = 0.0F;
                     animator.pendingStart = false;
                     finished = 1;
                  } else {
                     VelocityPair step;
                     float newValue;
                     if (animator.pendingTarget != Float.MAX_VALUE) {
                        // Advance half the frame toward the old target, then the rest toward the new one
                        SpringModel spring = animator.spring;
                        double previousFinal = spring.finalPosition;
                        double currentValue = animator.value;
                        double currentVelocity = animator.velocity;
                        // Integer halving drops an odd millisecond: a deltaTime of 17 gives two
                        // steps of 8.
                        long halfDelta = deltaTime / 2L;
                        VelocityPair midpoint = spring.updateState(currentValue, currentVelocity, halfDelta);
                        SpringModel updatedSpring = animator.spring;
                        updatedSpring.finalPosition = animator.pendingTarget;
                        animator.pendingTarget = Float.MAX_VALUE;
                        step = updatedSpring.updateState(midpoint.value, midpoint.velocity, halfDelta);
                        newValue = step.value;
                     } else {
                        step = animator.spring.updateState(animator.value, animator.velocity, deltaTime);
                        newValue = step.value;
                     }
                     animator.value = newValue;
                     animator.velocity = step.velocity;
                     float clamped = animator.value = Math.min(animator.value = Math.max(animator.value, animator.minValue), animator.maxValue);
                     float velocity = animator.velocity;
                     SpringModel spring = animator.spring;
                     // The animation finishes only when both its speed and its distance to
                     // finalPosition are below the spring's thresholds; it then snaps to
                     // finalPosition with zero velocity.
                     if (!(Math.abs(velocity) < spring.velocityThreshold) || !(Math.abs(clamped - (float) spring.finalPosition) < spring.valueThreshold)) {
                        finished = 0;
                     } else {
                        animator.value = (float) animator.spring.finalPosition;
                        animator.velocity = 0.0F;
                        finished = 1;
                     }
                  }
                  // The value is clamped to minValue..maxValue again before it is set on the
                  // property.
                  animator.setPropertyValue(animator.value = Math.max(animator.value = Math.min(animator.value, animator.maxValue), animator.minValue));
                  if (finished != 0) {
                     animator.running = false;
                     // Removal uses this thread's own ChoreographerState, which is created here if
                     // the thread has none yet.
                     ThreadLocal current = ChoreographerState.CURRENT;
                     if (current.get() == null) {
                        current.set(new ChoreographerState());
                     }
                     ChoreographerState currentState = (ChoreographerState) current.get();
                     currentState.times.remove(animator);
                     ArrayList currentCallbacks = currentState.callbacks;
                     int position = currentCallbacks.indexOf(animator);
                     if (position >= 0) {
                        // Nulling the slot instead of removing it keeps the outer loop's index
                        // valid.
                        currentCallbacks.set(position, null);
                        currentState.needsCleanup = true;
                     }
                     animator.startTime = 0L;
                     animator.started = false;
                     int listenerIndex = 0;
                     while (true) {
                        ArrayList endListeners = animator.endListeners;
                        if (listenerIndex < endListeners.size()) {
                           if (endListeners.get(listenerIndex) != null) {
                              ModifierNodeUtils.throwUnexpected(endListeners.get(listenerIndex));
                              throw null;
                           }
                           listenerIndex++;
                           continue;
                        }
                        // Null end-listener entries are removed from the back, so each removal
                        // does not shift indices still to be visited.
                        for (int i = endListeners.size() - 1; i >= 0; i--) {
                           if (endListeners.get(i) == null) {
                              endListeners.remove(i);
                           }
                        }
                        break;
                     }
                  }
               }
            }
         }
         index++;
      }
      // Compaction also runs from the end for the same index reason. Clearing the flag lets later
      // frames skip this pass until another removal happens.
      if (state.needsCleanup) {
         for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i) == null) {
               callbacks.remove(i);
            }
         }
         state.needsCleanup = false;
      }
      if (((ChoreographerState) holder.value).callbacks.size() > 0) {
         ChoreographerState latest = (ChoreographerState) holder.value;
         // The FrameScheduler is created from the state's callbackOwner the first time it is
         // needed.
         if (latest.frameScheduler == null) {
            latest.frameScheduler = new FrameScheduler(latest.callbackOwner);
         }
         latest.frameScheduler.scheduleNextFrame();
      }
   }
}
