package net.renvedex.ikeyauth;

/**
 * Operations against the token authentication service; each returns an int result code and may
 * throw any Exception.
 */
public interface IkeyAuthInterfaces {
	public int ikeyAuth(int mui8AuthType, String msAuthName,
			String msAuthPasswd, String msChanllengeCode) throws Exception;
	
	/**
	 * @param msoperator 代理商机构名称（代理商的编号或者名称）
	 * @param mui8VerifyNameType 用户名称的类型，里面定义了是身份证还是护照名称类型，对于自然人来讲，此字段必须
	 * @param msVerifyName 用户名称
	 * @param msPasswd1 用户密码的md5，产品变更时才需要用的字段
	 * @param msPasswd2 新的用户密码的md5，注册时，此字段为准，注册后的证书下载解锁
	 * @return 0:验证成功，-1：验证失败
	 * @throws Exception
	 */
	public int ikeyTokenVerifyTime(String msoperator, int mui8VerifyNameType,
			String msVerifyName, String msPasswd1,String msPasswd2) throws Exception;

}
