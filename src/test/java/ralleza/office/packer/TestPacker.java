/*
 * Smallest packer subclass; its toString gives the name that PackerFactory.main is expected to
 * print.
 */
package ralleza.office.packer;

public class TestPacker extends AbstractPacker {
	@Override
	public String toString() {
		return "TestPacker";
	}
}
