/*
 * Base for tasks whose delay in milliseconds is fixed when the task is built; the final a_ runs
 * the superclass step first and then the subclass's doWork.
 */
package com.igexin.push.e.b;

import java.util.concurrent.TimeUnit;

public abstract class DelayedTask extends com.igexin.a.a.d.d {

  long deadline;
  
  public DelayedTask(long delay) {
    this(0L, delay);
  }
  
  /**
   * @param timeStamp 参考时间点，大于0时延时按其与当前时间之差修正
   * @param delay 延时毫秒数
   */
  public DelayedTask(long timeStamp, long delay) {
    super(5);
    // With delay 1000 and timeStamp 500 ms in the past, deadline is 500; a timeStamp of zero or
    // less leaves delay unchanged.
    this.deadline = timeStamp > 0 ? delay + (timeStamp - System.currentTimeMillis()) : delay;
    
    a(deadline, TimeUnit.MILLISECONDS);
  }
  
  protected abstract void doWork();

  @Override
  protected void e() {
  }
  
  @Override
  public final void a_() {
    super.a_();
    doWork();
  }

}
