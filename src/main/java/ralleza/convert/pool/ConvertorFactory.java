package ralleza.convert.pool;

/**
 * 转换器对应的工厂
 * 内部不需要做合法校验，校验由 {@link IPool.Validator} 负责
 *
 */
public interface ConvertorFactory<T extends Convertor> extends IPoolObjectFactory<T>, IPool.Validator<T> {

}
