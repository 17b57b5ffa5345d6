package app.model;

/**
 * アイテムの主キー。Selectable.getId() が返す。
 */
public interface ItemKey {
}
