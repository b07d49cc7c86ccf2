/*
 * Target formats a plugin's action() reports; each forms part of the pool lookup keys.
 */
package ralleza.convert.pool;

/** 一次数据变换的目标格式 */
public enum ConvertAction {
	toPDF, toOFD, toEDF, toXPS, signature, toImage
}
