package net.fenrezo.greendao;

import android.content.Context;

import java.util.List;

import org.greenrobot.greendao.Property;

/**
 *
 * green dao 操作接口
 *
 */

public interface DbOperator {

    /**
     * 保存 entity
     * @param entity entity
     */
    void save(Object entity);

    /**
     * 删除 entity
     * @param entity entity
     */
    void delete(Object entity);

    /**
     * 更新 entity
     * @param entity entity
     */
    void update(Object entity);

    /**
     * 保存实体
     * @param entity entity
     */
    void insert(Object entity);

    /**
     * 删除该实体的所有数据
     * @param entityClass entity clazz
     */
    void deleteAll(Class<?> entityClass);

    /**
     * 替换 entity
     * @param entity entity
     */
    void replace(Object entity);

    /**
     * 关闭数据库
     */
    void close();

    /**
     * 打开数据库
     * @param dbName 数据库名
     * @param context context
     */
    void open(String dbName, Context context);

    /**
     * 以主键查找 entity
     * @param entityClass class
     * @param primaryKey primary key
     * @param <T> t
     * @return entity
     */
    <T> T findByKey(Class<T> entityClass, Object primaryKey);

    /**
     * 以entity属性为条件，找到对应的 reference 实体
     * @param entity 以其主键字段的值为查询条件
     * @param <T> generic
     * @return entity
     */
    <T> T findByEntity(T entity);

    /**
     * 以 属性值 为条件，找到匹配 value 的实体
     * @param entityClass class
     * @param columnName property name
     * @param value value
     * @param <T> 泛型
     * @return entity
     */
    <T> List<T> findByProperty(Class<T> entityClass, String columnName, Object value);

    /**
     * 以多个 属性值 为条件，找到同时匹配的实体
     * @param entityClass class
     * @param columnName properties，与 value 一一对应
     * @param value values
     * @param <T> 泛型
     * @return entity
     */

    <T> List<T> findByProperties(Class<T> entityClass, Property[] columnName, Object[] value);
}
