/*
 * Checks V3Sign.getSign by its digest and by the pre-sign string it leaves in prestrCheak. Empty,
 * null and signature entries are dropped, keys are sorted, and nested arrays and objects are
 * flattened into indexed or dotted keys. The string ends with "&" and the MD5 of the secret.
 */
package haxe.root;

import static org.junit.Assert.assertEquals;

import haxe.crypto.Md5;
import haxe.ds.StringMap;

import org.junit.Test;

public class V3SignTest {
    /** Empty/null values and the signature itself are left out; keys sorted; "&md5(secret)" appended. */
    @Test
    public void signsSortedNonEmptyParamsWithTheSecret() {
        StringMap<Object> map = new StringMap<Object>();
        map.set("b", "2");
        map.set("a", 1);
        map.set("c", "");
        map.set("d", null);
        map.set("signature", "x");
        // The digest is the expected result for this map and the secret "k".
        assertEquals("b78fd3acead1737015dc5df9236fe3ad", V3Sign.getSign(map, "k"));
        // The integer 1 is written as "1"; the empty c, the null d and the signature entry are all
        // left out.
        assertEquals("a=1&b=2&" + Md5.encode("k"), V3Sign.prestrCheak);
    }

    public static class Role {
        public String name = "bob";
        public int level = 3;
        public Role pet;
    }

    /** Arrays become key0,key1..., objects key.field (recursively); the caller's map is not changed. */
    @Test
    public void flattensNestedArraysAndObjects() {
        Role role = new Role();
        role.pet = new Role();
        role.pet.name = "cat";
        StringMap<Object> map = new StringMap<Object>();
        map.set("ids", new Array<Object>(new Object[]{7, "x"}));
        map.set("role", role);
        map.set("z", true);
        V3Sign.getSign(map, "k");
        // The inner pet's null pet field produces no key, and the boolean is written as "true".
        assertEquals("ids0=7&ids1=x&role.level=3&role.name=bob&role.pet.level=3&role.pet.name=cat&z=true&" + Md5.encode("k"),
                V3Sign.prestrCheak);
        // Flattening leaves the caller's map holding the same Role object.
        assertEquals(role, map.get("role"));
    }
}
