/*
 * Base for convertors that can bound each conversion by a time limit set at construction. With a
 * limit of zero or less, convert runs doConvert on the caller's thread. Otherwise it runs
 * doConvert through a FutureTask on a new thread that carries the caller's thread name, and waits
 * up to that limit.
 */
package ralleza.convert.pool;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 所有类型的转换器应该继承这个类
 *
 */
public abstract class BaseConvertor implements Convertor {
	private static Log log = LogFactory.getLog(BaseConvertor.class);
	
	protected long time;
	protected TimeUnit unit;

	protected BaseConvertor(long time, TimeUnit unit) {
		this.time = time;
		this.unit = unit;
	}
	
    /**
     * 如果是一个窗口进程（Process），可以考虑处理一个Task后抛出异常和结束进程，让池再创建一个进程
     */
	@Override
	public final boolean convert(Object src, Object dest) throws Exception  {
		return convert(src, dest, null);
	}

	@Override
	public final boolean convert(Object src, Object dest, Map<String, ?> args) throws Exception {
		if (time <= 0) {
			return doConvert(src, dest, args);
		} else {
			Task task = new Task();
			task.src = src;
			task.dest = dest;
			task.args = args;
			
			FutureTask<Boolean> ft = new FutureTask<Boolean>(task);
			Thread t = new Thread(ft, Thread.currentThread().getName());
			t.start();
			
			// A timeout goes to whenTimeout, while cancellation or interruption is logged. In
			// these three cases the task is cancelled with an interrupt, this convertor is
			// destroyed, and false is returned. An ExecutionException thrown by doConvert is not
			// caught here and reaches the caller.
			try {
				Boolean b = ft.get(time, unit);
				// A null result counts as failure.
				return b == null ? false : b.booleanValue();
			} catch (CancellationException e) {
				log.error(e.getMessage(), e);
			} catch (InterruptedException e) {
				log.error(e.getMessage(), e);
			} catch (TimeoutException e) {
				whenTimeout(e);
			}
			
			// 停止任务
			ft.cancel(true);
			// 销毁转换器
			destroy();
		}
		
		return false;
	}
	
	/**
	 * 执行转换方法
	 * @param src
	 * @param dest
	 * @param args
	 * @return
	 */
	protected abstract boolean doConvert(Object src, Object dest, Map<String, ?> args) throws Exception;
	
	/**
	 * 当转换超时回调方法,可以用作处理超时要做的事
	 * @param e
	 */
	protected void whenTimeout(TimeoutException e){
		log.error(e.getMessage(), e);
	}
	 
	private class Task implements Callable<Boolean> {
		private Object src;
		private Object dest;
		private Map<String, ?> args;

		@Override
		public Boolean call() throws Exception {
			return doConvert(src, dest, args);
		}
	}
}
