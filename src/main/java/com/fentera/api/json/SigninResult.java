/*
 * Holds a sign-in reply: a token string, a SigninUser with profile and account-binding details,
 * and a SigninAccount with an id, a name and a member list. Each type here is a plain holder of
 * private fields with getters and setters and no logic or validation, so any field stays null
 * until it is set. SigninAccount and SigninUser are non-static inner classes, so creating one with
 * new needs an enclosing SigninResult instance. Of the four types, only SigninUser implements
 * Serializable.
 */
package com.fentera.api.json;

import java.io.Serializable;
import java.util.List;

public class SigninResult
{
	/**
	 * Kept as an opaque string; nothing here parses, checks or expires it.
	 */
	private String token;
	private SigninUser user;
	private SigninAccount account;
	
	public String getToken()
	{
		return token;
	}
	public void setToken(String token)
	{
		this.token = token;
	}
	public SigninUser getUser()
	{
		return user;
	}
	public void setUser(SigninUser user)
	{
		this.user = user;
	}
	public SigninAccount getAccount()
	{
		return account;
	}
	public void setAccount(SigninAccount account)
	{
		this.account = account;
	}
	
	/**
	 * Groups members under one account id and name; unlike SigninUser it is not Serializable.
	 */
	public class SigninAccount
	{
		private String id;
		private String name;
		/**
		 * Members use the nested User type, which holds only an id, a nickname, an avatar and an
		 * admin flag rather than the full SigninUser profile.
		 */
		private List<User> members;
		public String getId()
		{
			return id;
		}
		public void setId(String id)
		{
			this.id = id;
		}
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		public List<User> getMembers()
		{
			return members;
		}
		public void setMembers(List<User> members)
		{
			this.members = members;
		}
		/**
		 * Nested two levels deep, so a User instance needs a SigninAccount, which in turn needs a
		 * SigninResult.
		 */
		public class User
		{
			private String id;
			private String nickName;
			private String avatarUri;
			/**
			 * The admin flag is an Integer here but a Boolean in SigninUser, so code comparing the
			 * two must convert explicitly.
			 */
			private Integer isAdmin;
			public String getId()
			{
				return id;
			}
			public void setId(String id)
			{
				this.id = id;
			}
			/**
			 * The getter and setter differ in case (getNickname, setNickName); callers must use
			 * these exact names.
			 */
			public String getNickname()
			{
				return nickName;
			}
			public void setNickName(String nickName)
			{
				this.nickName = nickName;
			}
			public String getAvatarUri()
			{
				return avatarUri;
			}
			public void setAvatarUri(String avatarUri)
			{
				this.avatarUri = avatarUri;
			}
			public Integer getIsAdmin()
			{
				return isAdmin;
			}
			public void setIsAdmin(Integer isAdmin)
			{
				this.isAdmin = isAdmin;
			}
		}
	}
	
	/**
	 * Full profile of the signed-in user. The fixed serialVersionUID of 1 keeps its Java
	 * serialization stream identifier stable.
	 */
	public class SigninUser implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Avatar address kept as a plain string; no URI parsing happens here.
		 */
		private String avatarUri;
		/** 用户ID */
		private String id;
		/** 登录名/用户名*/
		private String name;
		/** 用户昵称*/
		private String nickName;
		/** 姓名 */
		private String realName;
		/** 当前用户级别*/
		private Integer level;
		/** 游戏币(兑换积分) */
		private Integer gamePoint;
		/** 年龄 */
		private Integer age;
		/** 参加过的考试数量 */
		private Integer joinedTime;
		/** IQ等级 */
		private String iqLevel;
		/** 训练能力平均等级 */
		private Integer bci;
		/** 排名 */
		private Integer rank;
		/** 能力超越 */
		private Integer overPercent;
		/** 是否管理员 */
		private Boolean isAdmin;
		/** 性别 */
		private Integer gender; 
		/** QQ是否已经绑定 */
		private Boolean isQqBind;
		/** 微信是否已经绑定 */
		private Boolean isWechatBind;
		/** 微博是否已经绑定 */
		private Boolean isWeiboBind;
		/** 个人资料-国家号码 */
		private String cCode;
		/** 个人资料-电话号码 */
		private String phoneNum;
		/** 个人资料-邮箱 */
		private String email;
		/** 个人资料-手机号码是否验证 */
		private Integer isPhoneValid;
		/** 个人资料-邮箱是否验证 */
		private Integer isEmailValid;
		/** 个人资料-生日 */
		private String birthDate;
		/** 个人资料-身份证号码 */
		private String idNumber;
		/** 个人资料-QQ */
		private String qq;
		/** 个人资料-自我介绍 */
		private String intro;
		/** 教育经历-学校 */
		private String eduSch;
		/** 教育经历-学历 */
		private String eduAca;
		/** 现居地-地区 */
		private String liveArea;
		/** 现居地-城市 */
		private String liveCity;
		/** 公司信息-公司名 */
		private String careerComp;
		/** 公司信息-职位 */
		private String careerPosition;
		/** 兑换地址-国家 */
		private String glCode;
		/** 兑换地址-是否城市 */
		private Integer isCity;
		/** 兑换地址-邮编 */
		private String postCode;
		/** 兑换地址-地址 */
		private String postAddress;
		
		/**
		 * The accessors below return the stored wrapper objects directly. Integer and Boolean
		 * results are null when unset, and unboxing them to int or boolean then throws
		 * NullPointerException.
		 */
		public String getId()
		{
			return id;
		}
		public void setId(String id)
		{
			this.id = id;
		}
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		public String getNickname()
		{
			return nickName;
		}
		public void setNickName(String nickName)
		{
			this.nickName = nickName;
		}
		public String getRealName()
		{
			return realName;
		}
		public void setRealName(String realName)
		{
			this.realName = realName;
		}
		public String getAvatarUri()
		{
			return avatarUri;
		}
		public void setAvatarUri(String avatarUri)
		{
			this.avatarUri = avatarUri;
		}
		/**
		 * Returns Boolean, whereas SigninAccount.User.getIsAdmin returns Integer.
		 */
		public Boolean getIsAdmin()
		{
			return isAdmin;
		}
		public void setIsAdmin(Boolean isAdmin)
		{
			this.isAdmin = isAdmin;
		}
		public Integer getLevel()
		{
			return level;
		}
		public void setLevel(Integer level)
		{
			this.level = level;
		}
		/**
		 * The three binding flags are separate Boolean fields, so null (not set) is distinct from
		 * false.
		 */
		public Boolean getIsQqBind()
		{
			return isQqBind;
		}
		public void setIsQqBind(Boolean isQqBind)
		{
			this.isQqBind = isQqBind;
		}
		public Boolean getIsWeiboBind()
		{
			return isWeiboBind;
		}
		public void setIsWeiboBind(Boolean isWeiboBind)
		{
			this.isWeiboBind = isWeiboBind;
		}
		public Boolean getIsWechatBind()
		{
			return isWechatBind;
		}
		public void setIsWechatBind(Boolean isWechatBind)
		{
			this.isWechatBind = isWechatBind;
		}
		public Integer getGender()
		{
			return gender;
		}
		public void setGender(Integer gender)
		{
			this.gender = gender;
		}
		/**
		 * gamePoint, age, joinedTime, bci, rank and overPercent are nullable Integers with no
		 * range checks, so negative or out-of-range values are stored as given.
		 */
		public Integer getGamePoint()
		{
			return gamePoint;
		}
		public void setGamePoint(Integer gamePoint)
		{
			this.gamePoint = gamePoint;
		}
		public Integer getAge()
		{
			return age;
		}
		public void setAge(Integer age)
		{
			this.age = age;
		}
		public Integer getJoinedTime()
		{
			return joinedTime;
		}
		public void setJoinedTime(Integer joinedTime)
		{
			this.joinedTime = joinedTime;
		}
		public String getIqLevel()
		{
			return iqLevel;
		}
		public void setIqLevel(String iqLevel)
		{
			this.iqLevel = iqLevel;
		}
		public Integer getBci()
		{
			return bci;
		}
		public void setBci(Integer bci)
		{
			this.bci = bci;
		}
		public Integer getRank()
		{
			return rank;
		}
		public void setRank(Integer rank)
		{
			this.rank = rank;
		}
		public Integer getOverPercent()
		{
			return overPercent;
		}
		public void setOverPercent(Integer overPercent)
		{
			this.overPercent = overPercent;
		}
		/**
		 * The accessor names keep the field's lowercase c: getcCode and setcCode.
		 */
		public String getcCode()
		{
			return cCode;
		}
		public void setcCode(String cCode)
		{
			this.cCode = cCode;
		}
		public String getPhoneNum()
		{
			return phoneNum;
		}
		public void setPhoneNum(String phoneNum)
		{
			this.phoneNum = phoneNum;
		}
		/**
		 * The verification flags isPhoneValid and isEmailValid are Integers, not Booleans like the
		 * binding flags; this class does not fix which values mean verified.
		 */
		public Integer getIsPhoneValid()
		{
			return isPhoneValid;
		}
		public void setIsPhoneValid(Integer isPhoneValid)
		{
			this.isPhoneValid = isPhoneValid;
		}
		public String getEmail()
		{
			return email;
		}
		public void setEmail(String email)
		{
			this.email = email;
		}
		public Integer getIsEmailValid()
		{
			return isEmailValid;
		}
		public void setIsEmailValid(Integer isEmailValid)
		{
			this.isEmailValid = isEmailValid;
		}
		/**
		 * The birth date is stored as an unparsed String; no date format is enforced here.
		 */
		public String getBirthDate()
		{
			return birthDate;
		}
		public void setBirthDate(String birthDate)
		{
			this.birthDate = birthDate;
		}
		public String getIdNumber()
		{
			return idNumber;
		}
		public void setIdNumber(String idNumber)
		{
			this.idNumber = idNumber;
		}
		public String getQq()
		{
			return qq;
		}
		public void setQq(String qq)
		{
			this.qq = qq;
		}
		public String getIntro()
		{
			return intro;
		}
		public void setIntro(String intro)
		{
			this.intro = intro;
		}
		public String getEduSch()
		{
			return eduSch;
		}
		public void setEduSch(String eduSch)
		{
			this.eduSch = eduSch;
		}
		public String getEduAca()
		{
			return eduAca;
		}
		public void setEduAca(String eduAca)
		{
			this.eduAca = eduAca;
		}
		public String getLiveArea()
		{
			return liveArea;
		}
		public void setLiveArea(String liveArea)
		{
			this.liveArea = liveArea;
		}
		public String getLiveCity()
		{
			return liveCity;
		}
		public void setLiveCity(String liveCity)
		{
			this.liveCity = liveCity;
		}
		public String getCareerComp()
		{
			return careerComp;
		}
		public void setCareerComp(String careerComp)
		{
			this.careerComp = careerComp;
		}
		public String getCareerPosition()
		{
			return careerPosition;
		}
		public void setCareerPosition(String careerPosition)
		{
			this.careerPosition = careerPosition;
		}
		public String getGlCode()
		{
			return glCode;
		}
		public void setGlCode(String glCode)
		{
			this.glCode = glCode;
		}
		/**
		 * isCity is an Integer, not a Boolean; no value is checked or interpreted here.
		 */
		public Integer getIsCity()
		{
			return isCity;
		}
		public void setIsCity(Integer isCity)
		{
			this.isCity = isCity;
		}
		public String getPostCode()
		{
			return postCode;
		}
		public void setPostCode(String postCode)
		{
			this.postCode = postCode;
		}
		/**
		 * Setters neither trim nor validate, so an empty string or null is stored exactly as
		 * passed.
		 */
		public String getPostAddress()
		{
			return postAddress;
		}
		public void setPostAddress(String postAddress)
		{
			this.postAddress = postAddress;
		}
	}
}
