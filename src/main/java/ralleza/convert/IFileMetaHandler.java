package ralleza.convert;

/**
 * The source is given either as a path with meta XML or as uploaded bytes.
 */
public interface IFileMetaHandler {
	
	/**
	 * 文件拆分
	 * @param filePath
	 * @param code
	 * @param outPath
	 * @param metaXml
	 * @return
	 */
	public String processFileAndMeta(String filePath,
			String code, String outPath, String metaXml);
	
	/**
	 * 处理上传文件
	 * @param filePath
	 * @param code
	 * @param outPath
	 * @param fileBytes
	 * @return
	 */
	public String processFileAndMeta(String filePath,
			String code, String outPath, byte[] fileBytes);
}
