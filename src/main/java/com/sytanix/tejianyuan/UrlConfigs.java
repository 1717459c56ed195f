/*
 * Collects server endpoint addresses as string constants built by joining a base host with path
 * prefixes. Most mobile endpoints extend DEFAULTPREFIX, while credit, file, vote and shop
 * endpoints add their own api paths straight to URLHEAD. Endpoints ending in "?" or "id=" expect
 * the caller to append query text; those without a trailing "?" leave the separator to the caller.
 * Since every field is a static final String built from literals, the compiler folds the values
 * and inlines them into referencing classes, so changing URLHEAD needs those classes rebuilt as
 * well.
 */
package com.sytanix.tejianyuan;

public class UrlConfigs {
	public static final String PORTAL = "1";
	 public static final String URLHEAD = "https://el.elearning.example/";
	 /**
	  * A full literal not built from URLHEAD, so changing the base host leaves the update check on
	  * its own host.
	  */
	 public static final String UPDATEURL = "https://book.vendor.example:8080/update/tejianyuan/androidupdate_new.ini";
	
	/**
	 * Worked example: LOGIN is URLHEAD + "api/mobile/" + "ValidateUser?", so a caller appending
	 * "a=1&b=2" gets the ValidateUser path with that query string.
	 */
	public static final String DEFAULTPREFIX = URLHEAD + "api/mobile/";
	/**
	 * Yields URLHEAD + "api/", the same prefix the shop constants below spell out by hand.
	 */
	public static final String DEFAULTPREFIXFORPAY = URLHEAD + "api/";
	public static final String FACE_REGISTER = DEFAULTPREFIX + "FACE_REGISTER?";
	public static final String IS_FACE_REGISTER = DEFAULTPREFIX + "IsFaceRegister?";
	public static final String LOGIN_BY_FACE = DEFAULTPREFIX + "LOGIN_BY_FACE?";
	public static final String REGISTER = DEFAULTPREFIX + "Register?";
	/**
	 * Holds exactly the same string as LoginOut further down, so either name reaches the same
	 * endpoint.
	 */
	public static final String LOGIN_OUT = DEFAULTPREFIX + "LoginOut?";
	public static final String LOGIN = DEFAULTPREFIX + "ValidateUser?";
	public static final String GET_COURSEINFO_LIST = DEFAULTPREFIX + "GetCourseInfoList?";
	public static final String GET_CHANNELINFO_LIST = DEFAULTPREFIX + "GetChannelInfoList?";
	public static final String GET_USERCOURSEINFO_LIST = DEFAULTPREFIX + "GetUserCourseInfoList?";
	/**
	 * Differs from GET_USERCOURSEINFO_LIST only in the letter case of the path.
	 */
	public static final String GET_MY_COURSE = DEFAULTPREFIX + "getusercourseinfolist?";
	public static final String UpdateUserCourse = DEFAULTPREFIX + "UpdateUserCourse?";
	public static final String UploadTimeNode = DEFAULTPREFIX + "UploadTimeNode?";
	public static final String GetUserInfo = DEFAULTPREFIX + "GetUserInfo?";
	public static final String GET_RANKINFO_LIST = DEFAULTPREFIX + "GetRankInfoList?";
	public static final String SendMsg = DEFAULTPREFIX + "SendMsg?";
	public static final String UpdateMobile = DEFAULTPREFIX + "UpdateMobile?";
	public static final String SYNCUSERSTUDYDATA = DEFAULTPREFIX + "SyncUserStudyData?";
	public static final String SetUserPassword = DEFAULTPREFIX + "SetUserPassword?";
	public static final String CheckLoginStatus = DEFAULTPREFIX + "CheckLoginStatus?";
	public static final String GetCourseDetail = DEFAULTPREFIX + "GetCourseDetail?";
	/**
	 * Ends with "id=", so callers append only the id value, e.g. appending 42 gives a path ending
	 * in GetArticleDetail?id=42.
	 */
	public static final String GET_ARTICLEDETAIL = DEFAULTPREFIX + "GetArticleDetail?id=";
	public static final String GET_BOOK_LIST = DEFAULTPREFIX + "GetBookInfoList?";
	public static final String GET_BOOK_CHAPTER = DEFAULTPREFIX + "GetBookChapterInfoList?";
	public static final String UpdateUserInfo = DEFAULTPREFIX + "UpdateUserInfo?";
	/**
	 * The credit-declaration endpoints sit under "api/AppCreditDeclare/" on URLHEAD rather than
	 * under the mobile prefix.
	 */
	public static final String GetCreditDeclare = URLHEAD + "api/AppCreditDeclare/GetCreditDeclare?";
	public static final String GetCreditDeclareList= URLHEAD + "api/AppCreditDeclare/GetCreditDeclareList?";
	public static final String GetCreditDeclareCrateInfo = URLHEAD +"api/AppCreditDeclare/GetCreditDeclareCrateInfo?";
	public static final String UpLoadFile = URLHEAD + "api//appfile/uploadattachment";
    public static final String deleteFile = URLHEAD +"api//AppFile/DeleteUserFile";
	public static final String CreditDeclareAdd = URLHEAD + "api/AppCreditDeclare/CreditDeclareAdd?";
	public static final String CreditDeclareUpdate = URLHEAD + "api/AppCreditDeclare/CreditDeclareUpdate?";
	public static final String CreditDeclareDelete = URLHEAD + "api/AppCreditDeclare/CreditDeclareDelete?";
	public static final String Get_ArticleChannelInfo_List = DEFAULTPREFIX + "GetArticleChannelInfoList?";
	public static final String Intelligence = DEFAULTPREFIX + "RecommendCourse?";
	public static final String Get_NoticeInfoContent = DEFAULTPREFIX + "GetNoticeInfoContent?id=";
	public static final String GetMessageUnreadCount = DEFAULTPREFIX + "GetMessageUnreadCount?";
	public static final String GetMessageCenter = DEFAULTPREFIX + "GetMessageCenter?";
	public static final String LoginOut = DEFAULTPREFIX + "LoginOut?";
	public static final String AddMessage = DEFAULTPREFIX + "AddMessage?";
	public static final String CheckUserIsExit = DEFAULTPREFIX + "CheckUserIsExit?";
	public static final String GET_ARTICLE_LIST = DEFAULTPREFIX + "GetArticleInfoList?";
	public static final String GET_NOTICE_LIST = DEFAULTPREFIX + "GetNoticeInfoList?";
	/**
	 * Unlike its neighbours this has no trailing "?", so a caller adding parameters must supply
	 * the separator itself.
	 */
	public static final String STUDY_SPECIAL = DEFAULTPREFIX+"StudySpecial";
	public static final String GetGroupList =  DEFAULTPREFIX + "GetGroupList?";
	public static final String GetGradeList = DEFAULTPREFIX + "GetGradeList?";
	public static final String GetDegreeList = DEFAULTPREFIX + "GetDegreeList?";
	public static final String UPDATE_TRAINING_STUDENTUP = DEFAULTPREFIX + "UpdateTrainingStudentup?";
	public static final String UPDATE_TRAINING_STUDENTDOWN= DEFAULTPREFIX + "UpdateTrainingStudentdown?";
	/**
	 * The vote endpoints here and SETVOTE live under "api/AppDeclare/" and carry no trailing "?".
	 */
	public static final String GET_VOTE_LIST = URLHEAD + "api/AppDeclare/GetVoteList";
	public static final String AddCourseComment = DEFAULTPREFIX + "AddCourseComment?";
	public static final String DelCourseComment = DEFAULTPREFIX + "DelCourseComment?";
	public static final String getCourseCommentList = DEFAULTPREFIX + "getCourseCommentList?";
	/**
	 * GetClassCourseInfoList and GetUserExamDetailModel also end without "?", unlike most mobile
	 * endpoints.
	 */
	public static final String GetClassCourseInfoList =DEFAULTPREFIX + "GetClassCourseInfoList";
	public static final String GetUserExamDetailModel = DEFAULTPREFIX+"GetUserExamDetail";
	public static final String SETVOTE = URLHEAD + "api/AppDeclare/SetVote";
	
	// 网上培训——我的考试
	public static final String GET_EXAM = DEFAULTPREFIX + "GetExam?";  // 获取考试信息，包括考试基本信息 和 用户的得分情况
	public static final String UPDATE_USER_EXAM = DEFAULTPREFIX + "UpdateUserExam?";  // 上传考试结果
	public static final String GET_EXAM_LIST = DEFAULTPREFIX + "GetExamList?"; // 查询所有的考试
	public static final String GET_EXAM_TYPE = DEFAULTPREFIX + "GetExamType?"; // 查询考试类别
	public static final String GET_LINK = DEFAULTPREFIX + "getlink?"; // 超链接
	/**
	 * Holds the same string as SendMsg above, so both names reach one endpoint.
	 */
	public static final String GET_SMS_CODE = DEFAULTPREFIX + "SendMsg?"; // 获取短信验证码
	public static final String GET_PX_SIGN_LIST = DEFAULTPREFIX + "GetClassUserSignList?"; // 获取用户的培训签到记录
	public static final String GET_HISTORY_COURSE = DEFAULTPREFIX + "GetHistoryCourse?"; //历史培训
	public static final String GET_USER_SKILL = DEFAULTPREFIX + "GetUserSkill?"; //技能培训
	public static final String DISCUSS_LIST = DEFAULTPREFIX +"DiscussList?"; //班级互动
	public static final String CommentType = DEFAULTPREFIX +"CommentType?"; //获取评论类别
	public static final String ADD_DISCUSS = DEFAULTPREFIX + "AddDiscuss?"; //班级互动提问和回答

	/**
	 * No trailing "?" here, unlike GET_TRAIN_DETAIL just below.
	 */
	public static final String GET_CLASS_EXAM_LIST = DEFAULTPREFIX + "GetClassExamList"; //网上培训 - 我的作业
	public static final String GET_TRAIN_DETAIL = DEFAULTPREFIX + "GetTrainingDetail?"; //获取培训的签到签退日期等信息

	/**
	 * Same path as GetGradeList but without the trailing "?", so callers of each build the query
	 * differently.
	 */
	public static final String GET_GRADLE_LIST = DEFAULTPREFIX + "GetGradeList";

    //面授培训签到、签退
	public static final String TRAIN_SIGN_IN = DEFAULTPREFIX +"TrainingSignIn?";
	/**
	 * Sign-out mirrors sign-in, differing only in the final path segment.
	 */
	public static final String TRAIN_SIGN_OUT = DEFAULTPREFIX +"TrainingSignOut?";
	public static final String GET_TRAIN_CLASS = DEFAULTPREFIX + "GetTrainingClass?";
	public static final String TRAIN_TYPE_LIST = DEFAULTPREFIX + "GetTrainingTypeList?";

    //商城
	public static final String GET_MY_SHOPPINT_CART = URLHEAD + "api/AppShop/GetMyShoppingCart";
	/**
	 * Every shop endpoint is URLHEAD + "api/AppShop/" plus an action name with no trailing "?", so
	 * any query text needs its own separator.
	 */
	public static final String ADD_TO_CART = URLHEAD + "api/AppShop/AddToCart";
	public static final String DEL_FROM_CART = URLHEAD + "api/AppShop/DelFromCart";
	public static final String GET_MY_ORDER = URLHEAD + "api/AppShop/GetMyOrder";
	public static final String BEGIN_PAY = URLHEAD + "api/AppShop/BeginPay";
	public static final String END_PAY = URLHEAD + "api/AppShop/EndPay";
	public static final String CANCEL_ORDER = URLHEAD + "api/AppShop/CancelOrder";
	public static final String RESTORE_ORDER = URLHEAD + "api/AppShop/RestoreOrder";
	public static final String ADD_ORDER = URLHEAD + "api/AppShop/AddOrder";
	public static final String GET_ORDER_DETAIL = URLHEAD + "api/AppShop/GetOrderDetail";
	public static final String DEL_ORDER = URLHEAD + "api/AppShop/DelOrder";







	

}
