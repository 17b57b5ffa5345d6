package item;

import app.model.ItemKey;

/**
 * 選択可能なアイテムを表す。
 */
public interface Selectable {

    /**
     * アイテムの主キーを返す。
     *
     * @return アイテムの主キー
     */
    ItemKey getId();

    /**
     * アイテムの選択状態を設定する。
     *
     * @param selected 選択状態。true:選択中。false:選択解除
     */
    ItemKey setSelected(boolean selected);
}
