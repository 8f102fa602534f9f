/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * coupons/... 路径：各界面的路径在 register() 里用 BackendServer.register 登记。
 */
package backend;

public class CouponEndpoints {
	/** 优惠券的申请：couponsid、ucode、amount、name、categorypcode、categoryname（申请时优惠券的面值、名称和可使用分类）、createtime */
	public static final String COUPON_APPLIES = "couponsapplies";

	static void register() {
		// 申请优惠券（VIP 列表的"我要申请"）：couponsid、ucode、amount、name、categorypcode、categoryname
		BackendServer.register("coupons/addCouponsapply.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (Db.find(AccountScreensEndpoints.COUPONS, r.param("couponsid", "")) == null) {
					return Reply.fail("201");
				}
				return Reply.row(Db.insert(COUPON_APPLIES, Db.row("couponsid", r.param("couponsid"), "ucode", r.param("ucode"), "amount",
						r.param("amount"), "name", r.param("name"), "categorypcode", r.param("categorypcode"), "categoryname",
						r.param("categoryname"), "createtime", AccountScreensEndpoints.now())));
			}
		});
	}
}
