/*
 * Tracks active warnings per memory measurement once the first warning has arrived. Each
 * measurement keys at most one warning. A WARNING for an untracked measurement adds it, and a
 * RESET for a tracked one removes it. Removing the last one returns to StartState, and every other
 * event is rejected and leaves the map unchanged.
 */
package com.navercorp.pinpoint.bootstrap.memory.state;

import com.navercorp.pinpoint.bootstrap.memory.model.MemoryEventType;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;

import java.util.HashMap;
import java.util.Map;

public class MultipleWarningState implements MemoryWarningState {
  /**
   * Keyed by getMemoryMeasurement, so a second warning for the same measurement is never stored.
   */
  private Map<String, MemoryWarning> memoryWarnings = new HashMap<String, MemoryWarning>();

  public MultipleWarningState(MemoryWarning initialMemoryWarning) {
    memoryWarnings.put(initialMemoryWarning.getMemoryMeasurement(), initialMemoryWarning);
  }

  /**
   * Runs the same two checks as acceptForNextStage in the same order, so the map changes only for
   * an event that method accepts.
   */
  public MemoryWarningState next(MemoryWarning memoryWarning) {
    if (isAcceptableResetEvent(memoryWarning)) {
      memoryWarnings.remove(memoryWarning.getMemoryMeasurement());
      if (memoryWarnings.size() == 0) {
        return StartState.INSTANCE;
      }
    } else if (isAcceptableWarningEvent(memoryWarning)) {
      memoryWarnings.put(memoryWarning.getMemoryMeasurement(), memoryWarning);
    }
    return this;
  }

  /**
   * Example: with measurement A tracked, a WARNING for A or a RESET for B returns false, while a
   * RESET for A or a WARNING for B returns true.
   */
  public boolean acceptForNextStage(MemoryWarning memoryWarning) {
    boolean accept = false;
    if (isAcceptableResetEvent(memoryWarning)) {
      accept =  true;
    } else if (isAcceptableWarningEvent(memoryWarning)) {
      accept =  true;
    }
    return accept;
  }

  private boolean isAcceptableWarningEvent(MemoryWarning memoryWarning) {
    return MemoryEventType.WARNING.equals(memoryWarning.getMemoryEventType()) && !memoryWarnings.containsKey(memoryWarning.getMemoryMeasurement());
  }

  private boolean isAcceptableResetEvent(MemoryWarning memoryWarning) {
    return MemoryEventType.RESET.equals(memoryWarning.getMemoryEventType()) && memoryWarnings.containsKey(memoryWarning.getMemoryMeasurement());
  }

  public String toString() {
    return "MultipleWarningState{" + "memoryWarnings=" + memoryWarnings + '}';
  }
}
