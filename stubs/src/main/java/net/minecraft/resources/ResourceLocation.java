// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation (not served by any registry).
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        // Characters go unchecked here, whereas Minecraft throws ResourceLocationException on a
        // bad namespace or path.
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** "ns:path" or "path" (minecraft namespace); null when a character is not allowed. */
    public static ResourceLocation tryParse(String text) {
        if (text == null) return null;
        int i = text.indexOf(':');
        String ns = i < 0 ? "minecraft" : text.substring(0, i);
        String p = i < 0 ? text : text.substring(i + 1);
        // An empty namespace gives null; Minecraft reads ":stone" as minecraft:stone.
        if (ns.isEmpty() || !ns.matches("[a-z0-9_.-]+") || !p.matches("[a-z0-9_./-]+")) return null;
        return new ResourceLocation(ns, p);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
