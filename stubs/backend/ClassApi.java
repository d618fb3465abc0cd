/*
 * Backend replacement, classes area: classes (create, rename, join, quit, dissolve, lists,
 * search), members and contacts, share texts and invitations.
 */
package backend;

final class ClassApi {

    static void register(final BackendServer srv) {
    }

    static String inviteCode(Store.User u) {
        return Long.toString(u.id, 36).toUpperCase();
    }

    /** Binds the owner of this invite code as the user's inviter; the inviter gets the bonus. */
    static void bindInviter(Store s, Store.User u, String code) {
        if (u.inviterId != 0) throw new BackendServer.Fail("您已经填写过邀请码");
        Store.User inviter = null;
        for (Store.User x : s.users.values()) if (inviteCode(x).equalsIgnoreCase(code.trim())) inviter = x;
        if (inviter == null) throw new BackendServer.Fail("邀请码不存在");
        if (inviter == u) throw new BackendServer.Fail("不能填写自己的邀请码");
        u.inviterId = inviter.id;
        Double amount = s.seed.bonus.get("invite");
        if (amount != null) inviter.bonus += amount;
    }
}
