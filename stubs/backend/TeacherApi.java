/*
 * Backend replacement, teacher area: textbooks and chapters, the question bank (browse, draw,
 * swap, collect, photo questions, papers, banners) and the teacher's homework (publish, lists,
 * statistics, correcting, praise, deadline, reminders, delete).
 */
package backend;

final class TeacherApi {

    static void register(final BackendServer srv) {
    }

    /** Every teacher has a storage for collected questions and one for own photo questions. */
    static void defaultStorages(Store s, Store.User u) {
        Store.Storage collect = new Store.Storage();
        collect.id = s.newId();
        collect.teacherId = u.id;
        collect.name = "我的收藏";
        collect.type = 0;
        s.storages.put(collect.id, collect);
        Store.Storage photo = new Store.Storage();
        photo.id = s.newId();
        photo.teacherId = u.id;
        photo.name = "拍照出题";
        photo.type = 1;
        s.storages.put(photo.id, photo);
    }
}
