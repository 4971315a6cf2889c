package unnamed;

/** 시스템 나노초 클록 구현체. */
public final class NanoClock extends Clock {

  public static final NanoClock INSTANCE = new NanoClock();

  @Override
  public long now() {
    // Monotonic time, not wall-clock time. Only differences between two readings are meaningful.
    return System.nanoTime();
  }
}
