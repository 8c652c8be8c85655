package vietnam.unicom.activity;

/**
 * 城市切换
 */
public class ChangeCityActivity extends CommonActivity{}
