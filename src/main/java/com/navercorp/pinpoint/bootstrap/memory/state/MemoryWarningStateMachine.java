/*
 * Holds the current memory-warning state, starting at the shared StartState, and advances it only
 * when that state accepts an incoming event.
 */
package com.navercorp.pinpoint.bootstrap.memory.state;

import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;

public class MemoryWarningStateMachine {
  private MemoryWarningState state = StartState.INSTANCE;

  public MemoryWarningState getState() {
    return state;
  }

  /**
   * Returns the event itself when the state changes and MemoryWarning.EMPTY otherwise, so callers
   * only see warnings that caused a transition.
   */
  public MemoryWarning next(MemoryWarning memoryWarning) {
    boolean match = state.acceptForNextStage(memoryWarning);
    if (match) {
      state = state.next(memoryWarning);
      return memoryWarning;
    }
    else return MemoryWarning.EMPTY;
  }
}
