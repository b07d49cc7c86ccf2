package ralleza.office.packer;

/**
 * 打包器的基类，packer.properties 中登记它的子类（名字=类名）
 */
public abstract class AbstractPacker {
}
