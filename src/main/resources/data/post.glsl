uniform vec4 resolution;
uniform float time, chromaStrength, hueShift, saturation, showlogo, showcredits, showmessage, showgreets, showtitle, textxor;
uniform sampler2D tex, logo, credits, message, greets, title;

vec3 lay(vec3 col, sampler2D image, float show, vec2 uv) {
    vec4 t = texture2D(image, uv);
    return mix(mix(col, t.rgb, t.a * show), abs(col - t.a * show), textxor);
}

void main() {
    vec2 uv = gl_FragCoord.xy / resolution.xy;
    vec2 off = vec2(chromaStrength, 0.0);
    vec3 col = vec3(texture2D(tex, uv - off).r, texture2D(tex, uv).g, texture2D(tex, uv + off).b);
    vec3 k = vec3(0.57735);
    col = col * cos(hueShift) + cross(k, col) * sin(hueShift) + k * dot(k, col) * (1.0 - cos(hueShift));
    col = mix(vec3(dot(col, vec3(0.299, 0.587, 0.114))), col, saturation) * (0.97 + 0.03 * sin(time * 20.0));
    uv.y = 1.0 - uv.y;
    col = lay(lay(lay(col, logo, showlogo, uv), credits, showcredits, uv), message, showmessage, uv);
    gl_FragColor = vec4(lay(lay(col, greets, showgreets, uv), title, showtitle, uv), 1.0);
}
