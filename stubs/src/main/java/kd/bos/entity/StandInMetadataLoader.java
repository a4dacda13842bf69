// Stand-in for the Kingdee Cosmic platform's metadata loading (reads metadata/<name>.json with Jackson).
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;

/**
 * Builds a MainEntityType from JSON:
 * {"name","alias","displayName","appId","operations":[{"key","name":{lang:text}}],"fields":[...]}.
 * Field: {"name","type","displayName","alias","ref","items"(texts),"relatedUnit","orgFunc","asstTypeId",
 * "typePropName","displayProp","fields"(entries)}. Display names are texts. Types: text, multilang, integer, long,
 * decimal, qty, date, boolean, combo, mulcombo, basedata, org, assistant, mulbasedata, flex, itemclass,
 * itemclasstype, entry, subentry, linkentry. "id" is implicit; entry rows also get "seq".
 * A field's alias defaults to "f" + name.
 */
public final class StandInMetadataLoader {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private StandInMetadataLoader() {
    }

    static MainEntityType load(String entityName) {
        String path = "metadata/" + entityName + ".json";
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = StandInMetadataLoader.class.getClassLoader();
        }
        try (InputStream in = cl.getResourceAsStream(path)) {
            if (in == null) {
                throw new KDBizException("Metadata of entity " + entityName + " not found (" + path + ").");
            }
            return build(MAPPER.readTree(in), entityName);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    private static MainEntityType build(JsonNode root, String entityName) {
        MainEntityType type = new MainEntityType(text(root, "name", entityName));
        type.setAlias(text(root, "alias", ""));
        type.setDisplayName(locale(root.get("displayName"), type.getName()));
        type.setAppId(text(root, "appId", null));
        if (root.has("operations")) {
            List<Map<String, Object>> ops = MAPPER.convertValue(root.get("operations"),
                    new TypeReference<List<Map<String, Object>>>() { });
            type.setOperations(ops);
        }
        PKFieldProp pk = new PKFieldProp("id");
        pk.setAlias("fid");
        type.addProperty(pk);
        addFields(type, root.get("fields"));
        return type;
    }

    private static void addFields(DynamicObjectType owner, JsonNode fields) {
        if (fields == null) {
            return;
        }
        for (JsonNode f : fields) {
            owner.addProperty(field(owner, f));
        }
    }

    private static DynamicProperty field(DynamicObjectType owner, JsonNode f) {
        String name = f.get("name").asText();
        String kind = text(f, "type", "text").toLowerCase();
        String ref = text(f, "ref", null);
        DynamicProperty p;
        switch (kind) {
            case "multilang":
                p = new MuliLangTextProp(name);
                break;
            case "integer":
                p = new IntegerProp(name);
                break;
            case "long":
                p = new LongProp(name);
                break;
            case "decimal":
                p = new DecimalProp(name);
                break;
            case "qty":
                QtyProp qty = new QtyProp(name);
                qty.setRelatedUnit(text(f, "relatedUnit", null));
                p = qty;
                break;
            case "date":
                p = new DateTimeProp(name);
                break;
            case "boolean":
                p = new BooleanProp(name);
                break;
            case "combo":
            case "mulcombo":
                ComboProp combo = "combo".equals(kind) ? new ComboProp(name) : new MulComboProp(name);
                for (String item : items(f)) {
                    combo.getComboItems().add(new ValueMapItem(item, new LocaleString(item)));
                }
                p = combo;
                break;
            case "basedata":
            case "org":
            case "assistant":
            case "flex":
            case "itemclass":
                BasedataProp bd;
                if ("org".equals(kind)) {
                    OrgProp org = new OrgProp(name);
                    org.setOrgFunc(text(f, "orgFunc", null));
                    bd = org;
                    ref = ref == null ? "bos_org" : ref;
                } else if ("assistant".equals(kind)) {
                    AssistantProp asst = new AssistantProp(name);
                    asst.setAsstTypeId(text(f, "asstTypeId", null));
                    bd = asst;
                    ref = ref == null ? "bos_assistantdata_detail" : ref;
                } else if ("flex".equals(kind)) {
                    bd = new FlexProp(name);
                } else if ("itemclass".equals(kind)) {
                    ItemClassProp ic = new ItemClassProp(name);
                    ic.setTypePropName(text(f, "typePropName", null));
                    bd = ic;
                } else {
                    bd = new BasedataProp(name);
                }
                bd.setBaseEntityId(ref);
                bd.setDisplayProp(text(f, "displayProp", "name"));
                p = bd;
                break;
            case "itemclasstype":
                ItemClassTypeProp ict = new ItemClassTypeProp(name);
                ict.getItemEntities().addAll(items(f));
                p = ict;
                break;
            case "mulbasedata":
                MulBasedataProp mb = new MulBasedataProp(name);
                mb.setBaseEntityId(ref);
                p = mb;
                break;
            case "entry":
            case "subentry":
            case "linkentry":
                EntryProp entry = "subentry".equals(kind) ? new SubEntryProp(name) : new EntryProp(name);
                EntryType item = "linkentry".equals(kind) ? new LinkEntryType(name) : new EntryType(name);
                item.setAlias(text(f, "alias", ""));
                item.setDisplayName(locale(f.get("displayName"), name));
                item.setParent(owner);
                PKFieldProp rowPk = new PKFieldProp("id");
                rowPk.setAlias("fentryid");
                item.addProperty(rowPk);
                item.addProperty(seqProp());
                addFields(item, f.get("fields"));
                entry.setItemType(item);
                entry.setAlias(item.getAlias());
                entry.setDisplayName(item.getDisplayName());
                return entry;
            case "text":
            default:
                p = new TextProp(name);
                break;
        }
        p.setAlias(text(f, "alias", "f" + name));
        p.setDisplayName(locale(f.get("displayName"), name));
        return p;
    }

    private static DynamicProperty seqProp() {
        DynamicProperty seq = new DynamicProperty("seq") {
            @Override
            public Object getDefaultValue() {
                return 0;
            }

            @Override
            public Object convert(Object value) {
                return value instanceof Number ? ((Number) value).intValue()
                        : value == null ? null : Integer.parseInt(value.toString().trim());
            }
        };
        seq.setAlias("fseq");
        return seq;
    }

    /** The texts of the field's "items" list. */
    private static List<String> items(JsonNode f) {
        List<String> out = new ArrayList<>();
        if (f.has("items")) {
            for (JsonNode item : f.get("items")) {
                out.add(item.asText());
            }
        }
        return out;
    }

    private static String text(JsonNode node, String field, String def) {
        JsonNode v = node.get(field);
        return v == null || v.isNull() ? def : v.asText();
    }

    private static LocaleString locale(JsonNode node, String def) {
        LocaleString ls = new LocaleString();
        ls.put(LocaleString.DEFAULT_LANG, node == null || node.isNull() ? def : node.asText());
        return ls;
    }
}
