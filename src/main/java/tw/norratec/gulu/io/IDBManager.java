/*
 * Contract for a store of T: insert one or many items, fetch one by int id, list all, and delete
 * all.
 */
package tw.norratec.gulu.io;

import com.google.common.base.Optional;

import java.util.List;

/**
 * Abstract interface of database manager
 */
public interface IDBManager<T> {

  void insertItem(T item);

  void insertItems(List<T> items);

  Optional<T> queryItem(int id);

  List<T> queryItems();

  void deleteAllItems();
}
