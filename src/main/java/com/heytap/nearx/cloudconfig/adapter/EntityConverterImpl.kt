/*
 * Maps in both directions between CoreEntity rows, whose columns are the strings data1 to data20,
 * and caller types. toObject turns data1 into a String or a primitive, or it builds an instance of
 * a class and fills each field that carries a FieldIndex annotation from the data column with that
 * number. convertValue does the text-to-type step for those fields. toQueryMap goes the other way:
 * it renames a caller's field-name keys to dataN column keys for use as query conditions. Both
 * read only the type given at construction, and failures are logged and give null or the unchanged
 * input.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.core.ConfigConverter
import com.heytap.nearx.cloudconfig.core.Converter
import com.heytap.nearx.cloudconfig.util2.CloudLogger
import com.heytap.nearx.cloudconfig.meta.FieldIndex
import java.lang.annotation.Annotation
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * The annotations and retrofit arguments are neither stored nor read, so only type decides how
 * values are converted.
 */
class EntityConverterImpl<T>(
    private val type: Type, annotations: Array<Annotation>, retrofit: CloudConfigCtrl
) :
    Converter<CoreEntity, T>, ConfigConverter<Map<String, String>, Map<String, String>> {

    /**
     * Primitive targets are parsed from data1 alone, and the OrNull parsers return null for text
     * that does not parse, such as "12a" for Int.
     */
    override fun toObject(value: CoreEntity): T? {
        val entity = value
        val result: Any? = if (type == String::class.java) { // 第1个data字段
            entity.data1
        } else if (type == Short::class.javaPrimitiveType) {
            entity.data1.toShortOrNull()
        } else if (type == Int::class.javaPrimitiveType) {
            entity.data1.toIntOrNull()
        } else if (type == Long::class.javaPrimitiveType) {
            entity.data1.toLongOrNull()
        } else if (type == Float::class.javaPrimitiveType) {
            entity.data1.toFloatOrNull()
        } else if (type == Double::class.javaPrimitiveType) {
            entity.data1.toDoubleOrNull()
        } else if (type == Boolean::class.javaPrimitiveType) {
            // toBoolean is true only for "true" in any letter case, and any other text, including
            // empty, gives false.
            entity.data1.toBoolean()
        } else {
            try {
                (type as Class<*>).run {
                    val cls = newInstance()
                    if (cls != null) {
                        declaredFields.forEach { field ->
                            val fieldIndex = field.getAnnotation(FieldIndex::class.java)
                            fieldIndex?.let {
                                // The annotation's index names the column: a field of type int
                                // marked 3 gets data3 parsed as Int, and an index outside 1 to 19
                                // gives null.
                                val value: Any? = when (it.index) {
                                    1 -> convertValue(entity.data1, field.type)
                                    2 -> convertValue(entity.data2, field.type)
                                    3 -> convertValue(entity.data3, field.type)
                                    4 -> convertValue(entity.data4, field.type)
                                    5 -> convertValue(entity.data5, field.type)
                                    6 -> convertValue(entity.data6, field.type)
                                    7 -> convertValue(entity.data7, field.type)
                                    8 -> convertValue(entity.data8, field.type)
                                    9 -> convertValue(entity.data9, field.type)
                                    10 -> convertValue(entity.data10, field.type)
                                    11 -> convertValue(entity.data11, field.type)
                                    12 -> convertValue(entity.data12, field.type)
                                    13 -> convertValue(entity.data13, field.type)
                                    14 -> convertValue(entity.data14, field.type)
                                    15 -> convertValue(entity.data15, field.type)
                                    16 -> convertValue(entity.data16, field.type)
                                    17 -> convertValue(entity.data17, field.type)
                                    18 -> convertValue(entity.data18, field.type)
                                    19 -> convertValue(entity.data19, field.type)
                                    else -> null
                                }
                                // A null value, from an unknown index, an unparsable number or an
                                // unsupported field type, leaves the field as the constructor set
                                // it. Setting isAccessible lets private fields be written.
                                value?.let {
                                    field.isAccessible = true
                                    field.set(cls, value)
                                }
                            }
                        }
                        cls
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                CloudLogger.error(
                    "EntityConverterImpl", message = e.message ?: "convertToObjError", t = e
                )
                null
            }
        }
        return result as T?
    }

    /**
     * Example: if the target class has a field name carrying index 3, input {name=foo, other=x}
     * becomes {data3=foo}. Keys that match no declared field, and fields without FieldIndex, are
     * dropped. The input comes back unchanged when type is String or when the cast to Class
     * throws.
     */
    override fun toQueryMap(value: Map<String, String>): Map<String, String> {
        return try {
            var params: Map<String, String> = value
            (type as Class<*>).apply {
                // Any::class.java is java.lang.Object, so this test holds for every class and only
                // String is excluded.
                if (Any::class.java.isAssignableFrom(this) && this != String::class.java) {
                    val queryMap = ConcurrentHashMap<String, String>()

                    val fields = declaredFields
                    fields.filter {
                        value.containsKey(it.name)
                    }.forEach { field ->
                        val fieldIndex = field.getAnnotation(FieldIndex::class.java)
                        fieldIndex?.index?.let { index ->
                            queryMap["data$index"] = value[field.name].toString()
                        }
                    }

                    params = queryMap
                }
            }
            params
        } catch (e: Exception) {
            CloudLogger.error(
                "EntityConverterImpl", message = e.message ?: "convertQueryError", t = e
            )
            value
        }
    }

    /**
     * Uses the same parsing rules as the primitive branches of toObject. Field types other than
     * String and the seven primitives, boxed types included, give null, so the field is left
     * unset.
     */
    private fun convertValue(value: String, type: Type): Any? {
        return if (type == String::class.java) {
            value
        } else if (type == Short::class.javaPrimitiveType) {
            value.toShortOrNull()
        } else if (type == Int::class.javaPrimitiveType) {
            value.toIntOrNull()
        } else if (type == Long::class.javaPrimitiveType) {
            value.toLongOrNull()
        } else if (type == Float::class.javaPrimitiveType) {
            value.toFloatOrNull()
        } else if (type == Double::class.javaPrimitiveType) {
            value.toDoubleOrNull()
        } else if (type == Boolean::class.javaPrimitiveType) {
            value.toBoolean()
        } else {
            null
        }
    }

    companion object {
        private val FACTORY: Converter.ConverterFactory = CoreEntityConverterFactory()
        private val QUERY_FACTORY: Converter.ConverterDefaults = Converter.ConverterDefaults()

        @JvmStatic
        internal fun factory(): Converter.ConverterFactory = FACTORY

        @JvmStatic
        fun queryFactory(): Converter.ConverterDefaults = QUERY_FACTORY
    }
}
