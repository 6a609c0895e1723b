// Stand-in for firebase-database: one in-memory tree in this process; value and child listeners fire on writes.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.TreeMap

@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class PropertyName(val value: String)

abstract class GenericTypeIndicator<T>

class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

/** The in-memory database never cancels a listener, so no error is ever made. */
class DatabaseError private constructor()

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildRemoved(snapshot: DataSnapshot)
    fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?)
    fun onCancelled(error: DatabaseError)
}

/** An immutable view of one node: null (absent), String, Long, Double, Boolean, List or a key-ordered Map. */
class DataSnapshot internal constructor(val key: String?, val value: Any?) {

    val childrenCount: Long get() = ((value as? Map<*, *>)?.size ?: 0).toLong()

    fun <T> getValue(valueType: Class<T>): T? = value?.let { @Suppress("UNCHECKED_CAST") (ValueMapper.convert(it, valueType) as T) }

    fun <T> getValue(typeIndicator: GenericTypeIndicator<T>): T? {
        val type = (typeIndicator.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        return value?.let { @Suppress("UNCHECKED_CAST") (ValueMapper.convert(it, type) as T) }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, internal val path: List<String>) {

    /** Memory is always in sync. */
    fun keepSynced(keepSynced: Boolean) {}

    /** Writes a Map/List/String/Number/Boolean (null deletes) and fires the listeners it concerns. */
    fun setValue(value: Any?): Task<Void?> {
        database.write(path, value)
        // The task is already complete and the listeners have already run when it is returned;
        // Firebase completes it only once the server confirms the write.
        return Tasks.forResult(null)
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.addListener(path, listener, once = false)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        database.addListener(path, listener, once = true)
    }

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        database.addListener(path, listener, once = false)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.removeListener(listener)

    fun removeEventListener(listener: ChildEventListener) = database.removeListener(listener)
}

class FirebaseDatabase private constructor() {

    private class Registration(val path: List<String>, val listener: Any)

    private var root: Any? = null
    private val registrations = ArrayList<Registration>()

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, path.split('/').filter { it.isNotEmpty() })

    internal fun addListener(path: List<String>, listener: Any, once: Boolean) {
        val current = synchronized(this) {
            if (!once) registrations.add(Registration(path, listener))
            read(root, path)
        }
        // The first value or child events run on the caller's thread before this call returns,
        // whereas Firebase delivers them later on the main thread.
        when (listener) {
            is ValueEventListener -> listener.onDataChange(DataSnapshot(path.lastOrNull(), current))
            is ChildEventListener -> fireChildEvents(listener, null, current)
        }
    }

    @Synchronized
    internal fun removeListener(listener: Any) {
        registrations.removeAll { it.listener === listener }
    }

    internal fun write(path: List<String>, value: Any?) {
        val newValue = ValueMapper.normalize(value)
        val changes = synchronized(this) {
            val oldRoot = root
            root = replace(oldRoot, path, newValue)
            registrations
                .filter { isPrefix(it.path, path) || isPrefix(path, it.path) }
                .map { Triple(it, read(oldRoot, it.path), read(root, it.path)) }
                .filter { it.second != it.third }
        }
        // Listeners run on the writing thread, inside setValue, after the lock is released;
        // Firebase raises these events on the main thread instead.
        for ((registration, before, after) in changes) {
            when (val listener = registration.listener) {
                is ValueEventListener -> listener.onDataChange(DataSnapshot(registration.path.lastOrNull(), after))
                is ChildEventListener -> fireChildEvents(listener, before, after)
            }
        }
    }

    private fun fireChildEvents(listener: ChildEventListener, before: Any?, after: Any?) {
        val old = before as? Map<*, *> ?: emptyMap<String, Any>()
        val new = after as? Map<*, *> ?: emptyMap<String, Any>()
        old.keys.filter { it !in new }.forEach { listener.onChildRemoved(DataSnapshot(it as String, old[it])) }
        var previous: String? = null
        for ((key, child) in new) {
            when {
                key !in old -> listener.onChildAdded(DataSnapshot(key as String, child), previous)
                old[key] != child -> listener.onChildChanged(DataSnapshot(key as String, child), previous)
            }
            previous = key as String
        }
    }

    private fun isPrefix(prefix: List<String>, path: List<String>) = path.size >= prefix.size && path.subList(0, prefix.size) == prefix

    private fun read(node: Any?, path: List<String>): Any? =
        path.fold(node) { current, key -> (current as? Map<*, *>)?.get(key) }

    /** Copies the nodes along the path, so snapshots already handed out never change. */
    private fun replace(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val copy = TreeMap<String, Any>()
        (node as? Map<*, *>)?.forEach { (k, v) -> copy[k as String] = v!! }
        val child = replace(copy[path[0]], path.subList(1, path.size), value)
        if (child == null) copy.remove(path[0]) else copy[path[0]] = child
        return copy.takeIf { it.isNotEmpty() }
    }

    companion object {
        private val default by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = default
    }
}

/** Converts between stored values and the caller's classes (bean setters and fields, honouring @PropertyName). */
internal object ValueMapper {

    /**
     * Any other object, such as a bean with getters, is refused here, whereas Firebase's setValue
     * turns such objects into maps of their properties.
     */
    fun normalize(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Double, is Float -> value.toDouble()
        is Number -> value.toLong()
        is Map<*, *> -> TreeMap<String, Any>().apply {
            value.forEach { (k, v) -> normalize(v)?.let { put(k.toString(), it) } }
        }.takeIf { it.isNotEmpty() }
        is List<*> -> value.map { normalize(it) }
        else -> throw DatabaseException("Can't store a ${value.javaClass.name}: write a Map, List, String, Number or Boolean")
    }

    fun convert(value: Any, type: Type): Any? = when (type) {
        is ParameterizedType -> convertGeneric(value, type)
        is WildcardType -> convert(value, type.upperBounds[0])
        is Class<*> -> convertClass(value, type)
        else -> throw DatabaseException("Can't convert to $type")
    }

    private fun convertGeneric(value: Any, type: ParameterizedType): Any? {
        val raw = type.rawType as Class<*>
        return when {
            Map::class.java.isAssignableFrom(raw) -> LinkedHashMap<String, Any?>().apply {
                expect<Map<*, *>>(value, raw).forEach { (k, v) -> put(k as String, v?.let { convert(it, type.actualTypeArguments[1]) }) }
            }
            List::class.java.isAssignableFrom(raw) || Collection::class.java.isAssignableFrom(raw) ->
                expect<List<*>>(value, raw).map { v -> v?.let { convert(it, type.actualTypeArguments[0]) } }
            else -> convertClass(value, raw)
        }
    }

    private fun convertClass(value: Any, type: Class<*>): Any? = when {
        type == String::class.java -> expect<String>(value, type)
        type == Any::class.java -> value
        type == java.lang.Boolean::class.java || type == java.lang.Boolean.TYPE -> expect<Boolean>(value, type)
        type == java.lang.Integer::class.java || type == Integer.TYPE -> expect<Number>(value, type).toInt()
        type == java.lang.Long::class.java || type == java.lang.Long.TYPE -> expect<Number>(value, type).toLong()
        type == java.lang.Double::class.java || type == java.lang.Double.TYPE -> expect<Number>(value, type).toDouble()
        type == java.lang.Float::class.java || type == java.lang.Float.TYPE -> expect<Number>(value, type).toFloat()
        type.isEnum -> type.enumConstants.firstOrNull { (it as Enum<*>).name == expect<String>(value, type) }
            ?: throw DatabaseException("No enum constant ${type.simpleName}.$value")
        Map::class.java.isAssignableFrom(type) -> expect<Map<*, *>>(value, type)
        List::class.java.isAssignableFrom(type) -> expect<List<*>>(value, type)
        else -> toBean(expect<Map<*, *>>(value, type), type)
    }

    private fun toBean(map: Map<*, *>, type: Class<*>): Any {
        val bean = try {
            type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        } catch (e: ReflectiveOperationException) {
            throw DatabaseException("Class ${type.name} has no constructor without arguments", e)
        }
        for ((key, v) in map) {
            val name = key as String
            val setter = type.methods.firstOrNull {
                it.parameterTypes.size == 1 && (it.getAnnotation(PropertyName::class.java)?.value == name ||
                    it.getAnnotation(PropertyName::class.java) == null && it.name == "set" + name.replaceFirstChar { c -> c.uppercase() })
            }
            if (setter != null) {
                setter.invoke(bean, v?.let { convert(it, setter.genericParameterTypes[0]) })
                continue
            }
            val field = generateSequence<Class<*>>(type) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                .firstOrNull { !Modifier.isStatic(it.modifiers) && (it.getAnnotation(PropertyName::class.java)?.value ?: it.name) == name }
                ?: continue // no setter or field for this key: ignored, as the SDK does (with a warning)
            // Fields that are not public are filled here too, whereas Firebase's mapper only fills
            // public fields and setters.
            field.isAccessible = true
            field.set(bean, v?.let { convert(it, field.genericType) })
        }
        return bean
    }

    private inline fun <reified T> expect(value: Any, type: Class<*>): T =
        value as? T ?: throw DatabaseException("Failed to convert a value of type ${value.javaClass.name} to ${type.name}")
}
