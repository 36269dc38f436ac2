/*
 * Idle state with no active warnings, shared as one static instance. Any event of type WARNING is
 * accepted and opens a fresh MultipleWarningState holding that warning. Every other event type is
 * rejected and leaves the state as it is.
 */
package com.navercorp.pinpoint.bootstrap.memory.state;

import com.navercorp.pinpoint.bootstrap.memory.model.MemoryEventType;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;

public class StartState implements MemoryWarningState {
    public static MemoryWarningState INSTANCE = new StartState();

  /**
   * Builds a new MultipleWarningState each time, so tracked warnings never carry over from an
   * earlier episode.
   */
  public MemoryWarningState next(MemoryWarning memoryWarning) {
    if (isAcceptableWarning(memoryWarning)) {
      return new MultipleWarningState(memoryWarning);
    }
    return this;
  }

  @Override
  public boolean acceptForNextStage(MemoryWarning memoryWarning) {
    return isAcceptableWarning(memoryWarning);
  }

  private boolean isAcceptableWarning(MemoryWarning memoryWarning) {
    return MemoryEventType.WARNING.equals(memoryWarning.getMemoryEventType());
  }

  public String toString() {
    return "StartState{" +
                   '}';
  }
}
