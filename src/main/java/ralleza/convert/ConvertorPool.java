/*
 * Lends up to four IConvertObject instances built by the subclass's createNewConvertor and takes
 * them back. Each convertor's available flag marks it idle or lent, and availSize counts the idle
 * ones so a borrow can skip the list scan when none is idle. A borrow reuses an idle convertor
 * first, creates a new one while the list is below the limit, and otherwise gives null; the timed
 * getConvertor retries this every 100 ms. Callers hand convertors back through returnConvertor,
 * and dispose removes and destroys each one.
 */
package ralleza.convert;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @deprecated use the {@link ralleza.convert.pool.ConvertorPool}
 */
@Deprecated
public abstract class ConvertorPool {
	private static final Log LOG = LogFactory.getLog(ConvertorPool.class);
	
	// 池
	protected List<IConvertObject> pool;
	
	// 最大池大小
	private static final int MAXSIZE = 4;
	// 可借用的大小
	private AtomicInteger availSize;
	
	protected volatile int current = 0;
	
	public ConvertorPool() {
		this.pool = new CopyOnWriteArrayList<IConvertObject>();
		availSize = new AtomicInteger();
	}
	
	/**
	 * @return the convertor, or null if none is available
	 */
	public synchronized IConvertObject getConvertor() {
		return borrow();
	}

	/**
	 * @param ms in the time get convertor
	 * @return the convertor if null timeout
	 */
	public IConvertObject getConvertor(final long ms) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Try Get Convertor In " + ms + " ms");
		}
		IConvertObject co = getConvertor();
		if (co == null) {
			// The wait is counted in 100 ms ticks. With ms = 250 there are 2 ticks: after the
			// first try the loop tries three more times, and it stops when the count reaches -1.
			// With ms of 0 or less the count starts at Integer.MAX_VALUE. A convertor got inside
			// the loop is still followed by one sleep before it is returned.
			final int sleep = 100;
			ThreadLocal<Integer> tl = new ThreadLocal<Integer>() {
				protected Integer initialValue() {
					if (ms <= 0)
						return Integer.MAX_VALUE;
					return (int) (ms / sleep);
				}
			};
			while (co == null) {
				co = getConvertor();

				// sleep
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					// An interrupt ends the wait and keeps the thread's interrupt flag.
					Thread.currentThread().interrupt();
					break;
				}

				tl.set(tl.get() - 1);
				if (tl.get() < 0) {
					LOG.warn("Get Convert Timeout!");
					break;
				}
			}
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("Got Convertor " + co);
		}
		return co;
	}

	private IConvertObject borrow() {

		if (availSize.get() > 0)
			return getIdleConvertor();
		else if (pool.size() < MAXSIZE) {
			// The new convertor joins the list lent, so returnConvertor and MAXSIZE count it.
			IConvertObject co = createNewConvertor();
			if (co != null) {
				co.setAvailable(false);
				pool.add(co);
			}
			return co;
		}

		return null;
	}

	/**
	 * Only a convertor held in the list is marked idle again; any other object is ignored.
	 */
	public void returnConvertor(IConvertObject co) {
		if (pool.contains(co)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(co + " Return to pool");
			}
			co.setAvailable(true);
			availSize.incrementAndGet();
		}
	}

	private IConvertObject getIdleConvertor() {
		for (IConvertObject co : pool) {
			if (co.isAvailable()) {
				co.setAvailable(false);

				availSize.decrementAndGet();
				return co;
			}
		}
		return null;
	}

	/**
	 * 
	 * 创建IConvertorObject子类对象实例。(当IConvertorObject对象不够用时,由系统调用)
	 * 
	 * @return newinstance
	 */
	public abstract IConvertObject createNewConvertor();

	public synchronized void dispose() {
		if (LOG.isDebugEnabled()) {
			LOG.debug( this + " dispose");
		}
		// Iterating a CopyOnWriteArrayList walks a snapshot, so deleteConvertor can remove entries
		// during this loop.
		for (IConvertObject co : pool) {
			deleteConvertor(co);
		}
	}
	
	public synchronized boolean isAllIdle(){
		for (IConvertObject co : pool) {
			if (co.isAvailable() == false)
				return false;
		}
		return true;
	}

	protected synchronized void deleteConvertor(IConvertObject co) {
		if (co == null)
			return;

		if (LOG.isDebugEnabled()) {
			LOG.debug(co + " remove from pool ");
		}
		
		// Only an idle convertor was counted as available.
		if (pool.remove(co) && co.isAvailable()) {
			availSize.decrementAndGet();
		}
		
		co.destroy();
	}
	
	
    @SuppressWarnings("restriction")
	public static Object getProcessId(Process prog) {
		try {
			Class<?> clazz = Class.forName("java.lang.ProcessImpl");
			Field pidField = clazz.getDeclaredField("handle");
			pidField.setAccessible(true);
			return pidField.get(prog);
		} catch (Throwable e) {
			LOG.error(e.getMessage(), e);
		}
		return null;
	}
}
