/*
 * Lists task states with codes 1 to 4; valueOf(int) maps a code back by position and gives null
 * outside that range.
 */
package ralleza.convert.model;

/**
 * 任务的执行状态
 */
public enum TaskStatus {
	ready(1), working(2), success(3), failed(4);
	
	private int v;
	private TaskStatus(int v){
		this.v = v;
	}
	
	public int intValue(){
		return v;
	}
	
	public static TaskStatus valueOf(int v){
		if(v < ready.v || v > failed.v)
			return null;
		return TaskStatus.values()[v - 1];
	}
}
